/*
 * Defines the message catalogue for a binary chat and room protocol. It holds length constants for
 * fixed byte buffers, main-command and subcommand codes, and one nested field-holder class per
 * message. Fixed text fields are byte arrays pre-sized from literals or the length constants,
 * while variable parts are arrays left null at construction. sizeof reflects over a class's fields
 * and adds a byte count for each type, recursing into fields whose type is itself a Message, so a
 * message's fixed size follows from its declarations. MSG_HEADER's maincmd and subcmd are shorts,
 * the same type as the MDM_ and Sub_ code constants. The only other behaviour is the set of
 * accessors on UserLogonSuccess.
 */
package com.obmelix.protocol;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Message {

	/**
	 * Size of fixed name buffers such as SetUserProfileReq.cuseralias, JoinRoomResp.cname,
	 * RoomItem.cname and the two RoomGroupItem names; each array sized by it adds 32 to sizeof for
	 * its class.
	 */
	public static final int NAMELEN = 32;

	public static final int NAMELEN2 = 64;

	/**
	 * Sizes JoinRoomReq's cuserpwd, croompwd and cSerial, UserLogonReq2.cuserpwd,
	 * JoinRoomResp.cpwd and RoomBaseInfo.cpwd, among others; SetUserPwdReq and SetRoomInfoReq use
	 * a literal 64 instead, so changing this value does not resize those.
	 */
	public static final int PWDLEN = 64;

	/**
	 * Used only by RoomItem.croomaddr; WantToJoinRoomInfo.szgateaddr is a separate literal 128.
	 */
	public static final int GATEADDRLEN = 128;

	/**
	 * Sizes both JoinRoomResp.cmediaaddr and RoomMediaInfo.caddr, so the two address buffers
	 * always match in length.
	 */
	public static final int MEDIAADDRLEN = 128;

	/**
	 * Used only by AudioDevName.szDevName.
	 */
	public static final int DEVICENAMELEN = 128;

	/**
	 * Used only by SetUserProfileReq.cbirthday.
	 */
	public static final int BIRTHLEN = 32;

	public static final int IPADDRLEN = 32;

	public static final int MD5LEN = 32;

	public static final int GIFTTEXTLEN = 64;

	public static final int URLLEN = 64;

	/**
	 * Sizes RoomGroupData.url and JoinRoomUserData.szRoomAddr.
	 */
	public static final int URLLEN4 = 256;

	/**
	 * Equals sizeof(ClientHello): four byte fields at one byte each.
	 */
	public static final int SIZE_ClientHello = 4;

	/**
	 * Equals sizeof(MSG_HEADER): 4 for the int length, 2 + 2 for the two shorts, and 1 + 1 for the
	 * two bytes gives 10.
	 */
	public static final int SIZE_MSG_HEADER = 10;

	public static final short MDM_Version_Value = 10;

	/**
	 * Main-command codes are shorts to match MSG_HEADER.maincmd; they form a separate number space
	 * from the Sub_ classes, so equal values in both places do not clash.
	 */
	public static final short MDM_Vchat_Login = 103;
	
	public static final short  MDM_Vchat_Hall = 104;

	public static final short MDM_Vchat_Room = 105;
	
	public static final short MDM_GR_TCPVIDEO    = 301;	

	/**
	 * Computes the wire size of a message class from the types of its fields.
	 * Byte and int arrays count by their default length; returns -1 on failure.
	 */
	public static int sizeof(Class<?> cls) {
		// Any reflection failure lands in the catch below. This includes a class with no
		// accessible no-argument constructor and a field name that getField cannot resolve.
		// Callers must treat -1 as "size unknown", never as a length.
		try {
			// Field sizes are summed with no alignment padding. For example, MoneyAndPointOp gives
			// 4+4+4+1+8 = 21, not a padded 24.
			int sizeof = 0;
			// An instance is needed because array lengths come from field initializers such as new
			// byte[NAMELEN]. Only a constructed object holds those arrays; the Class alone gives
			// just the element type.
			Object cmd = cls.newInstance();
			String[] fields = Util.getFields(cls);
			for (String fname : fields) {
				// getField resolves public fields only, inherited ones included. A listed name
				// that is not public throws NoSuchFieldException, and the whole call then returns
				// -1.
				Field f = cls.getField(fname);
				Class<?> t = f.getType();
				// A nested message, such as JoinRoomResp's siege_info, counts at its own size, as
				// ProtocolInputStream reads it.
				if (Message.class.isAssignableFrom(t)) {
					// The size is taken from the declared type, not from the field's value. So
					// JoinRoomResp counts SiegeInfo's 4+32+4+32+4+4+4+4 = 88 bytes even while
					// siege_info is still null, for a total of 420.
					sizeof += sizeof(t);
					continue;
				}
				// Only the first letter of the type name is used. Both "byte" and "boolean" start
				// with 'b', so RelieveUserInfo.isRelieve counts one byte and that message sizes to
				// 4+1+1+4+4 = 14. A char also counts one byte. float, double and non-Message
				// reference types such as String ("java.lang.String") reach default and add
				// nothing.
				char type = t.getName().charAt(0);
				switch (type) {
					// Array class names are "[" followed by the element code, such as "[B" for
					// byte[] and "[I" for int[]. Each inner branch ends in continue, which moves
					// to the next field of the for loop, so this case never falls through into
					// 'b'.
					case '[': {
						char eleType = t.getName().charAt(1);
						switch (eleType) {
							case 'B': {
								// The array is read from the fresh instance. A field with no
								// initializer, such as content, is null and adds 0. For example,
								// SysCastNotice sizes to 1+1+2 = 4, covering only the fields
								// before its variable part.
								byte[] bytes = (byte[]) f.get(cmd);
								if (bytes != null) {
									sizeof += bytes.length;
								}
								continue;
							}
							case 'I': {
								int[] ints = (int[]) f.get(cmd);
								if (ints != null) {
									// Each int element counts four bytes, so an array built as new
									// int[7] adds 28.
									sizeof += ints.length * 4;
								}
								continue;
							}
							// Arrays of any other element type, such as long[] ("[J") or short[]
							// ("[S"), add nothing.
							default:
								continue;
						}
					}
					case 'b':
						sizeof++;
						break;
					case 'c':
						sizeof++;
						break;
					case 'i':
						sizeof += 4;
						break;
					case 'l':
						sizeof += 8;
						break;
					case 's':
						sizeof += 2;
						break;
					default:
						break;
				}
			}
			return sizeof;
		} catch (Exception e) {
			// The exception is only printed; the -1 result is the caller's sole signal that sizing
			// failed.
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Subcommand codes 1–5 and 200–201. The values 200 and 201 also occur in Sub_Vchat
	 * (MgrRelieveBlackDBNoty, RoborTeacherIdNoty), and ClientHello is 200 here but 1 there. A
	 * subcommand therefore identifies a message only together with its main command.
	 */
	public static class Sub_GR_TcpVideo
	{
		public final static short RegisteSourceReq 		= 1;
		public final static short UnRegisteSourceReq 	= 2;
		public final static short RegisteSinkReq 		= 3;
		public final static short UnRegisteSinkReq 		= 4;	
		public final static short FECFData 			    = 5;
			
		public final static short ClientHello = 200;
		public final static short KeepAliveReq = 201;
	}

	/**
	 * Values are unique within this class: 1–3, the logon block 4–10 declared at the end, 11–201
	 * in sequence, then 216, leaving 202–215 unassigned. Some values equal main-command numbers
	 * (ChangePubMicStateReq is 103, as is MDM_Vchat_Login), which does not conflict because
	 * MSG_HEADER holds the two codes in separate fields.
	 */
	public static class Sub_Vchat {

		public final static short ClientHello = 1;

		public final static short ClientPing = 2;
		public final static short ClientPingResp = 3;

		public final static short RegisteReq = 11;
		public final static short RegisteErr = 12;

		public final static short RegisteSuccess = 13;

		public final static short SetUserIMStatusReq = 14;

		public final static short setUserIMStatusResp = 15;
		public final static short setUserIMStatusErr = 16;


		public final static short RoomGroupListReq = 17;
		public final static short RoomGroupListBegin = 18;
		public final static short RoomGroupListResp = 19;
		public final static short RoomGroupListFinished = 20;

		public final static short RoomGroupStatusReq = 21;
		public final static short RoomGroupStatusResp = 22;
		public final static short RoomGroupStatusFinished = 23;

		public final static short RoomListReq = 24;
		public final static short RoomListBegin = 25;
		public final static short RoomListResp = 26;
		public final static short RoomListFinished = 27;

		public final static short JoinRoomReq = 28;
		public final static short JoinRoomErr = 29;
		public final static short JoinRoomResp = 30;

		public final static short JoinOtherRoomNoty = 31;

		public final static short RoomUserListReq = 32;
		public final static short RoomUserListBegin = 33;
		public final static short RoomUserListResp = 34;
		public final static short RoomUserListFinished = 35;

		public final static short RoomUserNoty = 36;

		public final static short RoomPubMicState = 37;

		public final static short RoomUserExitReq = 38;
		public final static short RoomUserExitResp = 39;

		public final static short RoomUserExitNoty = 40;

		public final static short RoomKickoutUserReq = 41;
		public final static short RoomKickoutUserResp = 42;
		public final static short RoomKickoutUserNoty = 43;

		public final static short GetFlyGiftListReq = 44;
		public final static short FlyGiftListInfo = 45;

		public final static short WaitMicListInfo = 46;

		public final static short ChatReq = 47;
		public final static short ChatErr = 48;
		public final static short ChatNotify = 49;

		public final static short TradeGiftReq = 50;
		public final static short TradeGiftResp = 51;
		public final static short TradeGiftErr = 52;
		public final static short TradeGiftNotify = 53;

		public static final short TradeFlowerReq = 54;
		public static final short TradeFlowerResp = 55;
		public static final short TradeFlowerErr = 56;
		public static final short TradeFlowerNotify = 57;

		public static final short TradeFireworksReq = 58;
		public static final short TradeFireworksResp = 59;
		public static final short TradeFireworksErr = 60;
		public static final short TradeFireworksNotify = 61;

		public static final short LotteryPoolNotify = 62;
		public static final short LotteryGiftNotify = 63;

		public static final short BoomGiftNotify = 64;

		public static final short SysNoticeInfo = 65;

		public final static short UserAccountInfo = 66;

		public final static short RoomInfoNotify = 67;

		public final static short RoomManagerNotify = 68;

		public final static short RoomMediaNotify = 69;

		public final static short RoomNoticeNotify = 70;

		public final static short RoomOPStatusNotify = 71;

		public final static short TransMediaReq = 72;

		public final static short TransMediaResp = 73;
		public final static short TransMediaErr = 74;

		public final static short SetMicStateReq = 75;

		public final static short SetMicStateResp = 76;
		public final static short SetMicStateErr = 77;

		public final static short SetMicStateNotify = 78;

		public final static short SetDevStateReq = 79;
		public final static short SetDevStateResp = 80;
		public final static short SetDevStateErr = 81;
		public final static short SetDevStateNotify = 82;
		public final static short SetUserAliasReq = 83;
		public final static short SetUserAliasResp = 84;
		public final static short SetUserAliasErr = 85;
		public final static short SetUserAliasNotify = 86;

		public final static short SetUserPriorityReq = 87;
		public final static short SetUserPriorityResp = 88;
		public final static short SetUserPriorityNotify = 89;

		public final static short SeeUserIpReq = 90;
		public final static short SeeUserIpResp = 91;
		public final static short SeeUserIpErr = 92;

		public final static short ThrowUserReq = 93;
		public final static short ThrowUserResp = 94;
		public final static short ThrowUserNotify = 95;

		public final static short SendUserSealReq = 96;
		public final static short SendUserSealErr = 97;
		public final static short SendUserSealNotify = 98;

		public final static short ForbidUserChatReq = 99;
		public final static short ForbidUserChatNotify = 100;

		public final static short FavoriteVcbReq = 101;
		public final static short FavoriteVcbResp = 102;
		public final static short ChangePubMicStateReq = 103;

		public final static short ChangePubMicStateResp = 104;
		public final static short ChangePubMicStateNotify = 105;

		public final static short UpWaitMicReq = 106;
		public final static short UpWaitMicResp = 107;

		public final static short UpWaitMicErr = 108;


		public final static short ChangeWaitMicIndexReq = 109;
		public final static short ChangeWaitMicIndexResp = 110;
		public final static short ChangeWaitMicIndexNotify = 111;

		public final static short LootUserMicReq = 112;
		public final static short LootUserMicResp = 113;
		public final static short LootUserMicNotify = 114;


		public final static short SetRoomInfoReq = 115;
		public final static short SetRoomInfoResp = 116;

		public final static short SetRoomOPStatusReq = 117;
		public final static short SetRoomOPStatusResp = 118;

		public final static short SetRoomNoticeReq = 119;
		public final static short SetRoomNoticeResp = 120;
		public final static short SetRoomMediaReq = 121;


		public final static short SetUserProfileReq = 122;
		public final static short SetUserProfileResp = 123;

		public final static short SetUserPwdReq = 124;
		public final static short SetUserPwdResp = 125;
		public final static short SetExecQueryReq = 126;

		public final static short SetExecQueryResp = 127;

		public final static short GetDBInfoReq = 128;
		public final static short GetDBInfoResp = 129;

		public final static short QueryUserAccountReq = 130;
		public final static short QueryUserAccountResp = 131;

		public static final short MoneyAndPointOpReq = 132;

		public static final short MoneyAndPointOpResp = 133;
		public static final short MoneyAndPointOpErr = 134;
		public static final short MoneyAndPointOpNotify = 135;

		public final static short SetWatMicMaxNumLimitReq = 136;
		public final static short SetWatMicMaxNumLimitErr = 137;
		public final static short SetWatMicMaxNumLimitNotify = 138;
		public final static short SetForbidInviteUpMicReq = 139;
		public final static short SetForbidInviteUpMicResp = 140;
		public final static short SetForbidInviteUpMicNotify = 141;

		public final static short GetSiegeInfoRequest = 142;

		public final static short SiegeInfoNotify = 143;

		public final static short QueryVcbExistReq = 144;
		public final static short QueryVcbExistResp = 145;

		public final static short QueryUserExistReq = 146;
		public final static short QueryUserExistResp = 147;

		public final static short OpenChestReq = 148;
		public final static short OpenChestResp = 149;

		public static final short CurMobZhuboNotify = 150;

		public final static short UserCaifuCostLevelNotify = 151;

		public final static short GetUserNetworkTypeReq = 152;
		public final static short GetUserNetworkTypeResp = 153;
		public final static short SetUserNetworkTypeReq = 154;
		public final static short SetUserNetworkTypeResp = 155;

		public final static short GetUserVideoSmoothReq = 156;
		public final static short GetUserVideoSmoothResp = 157;
		public final static short SetUserVideoSmoothReq = 158;
		public final static short SetUserVideoSmoothResp = 159;

		public static final short SetUserMoreInfoReq = 160;

		public static final short SetUserMoreInfoResp = 161;

		public static final short QueryUserMoreInfoReq = 162;
		public static final short QueryUserMoreInfoResp = 163;

		public static final short QuanxianId2ListResp = 164;
		public static final short QuanxianAction2ListBegin= 165;
		public static final short QuanxianAction2ListResp = 166;
		public static final short QuanxianAction2ListFinished= 167;

		/**
		 * Three request/response/notify triples, 168–176, numbered like the other triples; no
		 * class here is named after them.
		 */
		public static final short MessageReq_reserve1_req = 168;
		public static final short MessageReq_reserve1_resp = 169;
		public static final short MessageReq_reserve1_noty = 170;
		
		public static final short MessageReq_reserve2_req = 171;
		public static final short MessageReq_reserve2_resp = 172;
		public static final short MessageReq_reserve2_noty = 173;

		public static final short MessageReq_reserve3_req = 174;
		public static final short MessageReq_reserve3_resp = 175;
		public static final short MessageReq_reserve3_noty = 176;

		public static final short GateCloseObjectReq = 177;
		public static final short CloseRoomNotify = 178;
		public static final short DoNotReachRoomServer = 179;
		public static final short RoomGatePing = 180;
		
		public static final short SetRoomInfoReq_v2 = 181;
		public static final short SetRoomInfoResp_v2 = 182;
		public static final short SetRoomInfoNoty_v2 = 183;
		
		public static final short QueryRoomGateAddrReq = 184;
		public static final short QueryRoomGateAddrResp = 185;
		
		public static final short SetUserHideStateReq = 186;	
		public static final short SetUserHideStateResp = 187;		
		public static final short SetUserHideStateNoty = 188;
		
		public static final short UserAddChestNumNoty = 189;
		
		
		public static final short AddClosedFriendReq = 190;
		public static final short AddClosedFriendResp = 191;
		public static final short AddClosedFriendNoty = 192;
		public final static short logonReq2 = 193;
	
		public static final short AdKeyWordOperateReq = 194;
		public static final short AdKeyWordOperateResp = 195;
		public static final short AdKeyWordOperateNoty = 196;
		
		public static final short MgrRefreshListReq = 197;
		public static final short MgrRefreshListNotify = 198;
	
		public static final short MgrRelieveBlackDBReq = 199;	
		public static final short MgrRelieveBlackDBNoty = 200;
		
		public static final short RoborTeacherIdNoty = 201;
		
		/**
		 * The only code above 201; the values between are unused in this class.
		 */
		public static final short RoomAndSubRoomId_Noty=216;
		
		
		/**
		 * These fill the gap between ClientPingResp (3) and RegisteReq (11); keep new codes out of
		 * 4–10.
		 */
		public static final short  logonReq = 4;
		public static final short  logonErr = 5;
		public static final short  logonSuccess = 6;
		public static final short  UserQuanxianBegin = 7;
		public static final short  UserQuanxianLst = 8;
		public static final short  UserQuanxianEnd = 9;
		public static final short  logonFinished = 10;
	}

	public static class CMDRoomAndSubRoomIdNoty extends Message {	
		public int roomid;
		public int subroomid;
	}
	
	
	public static class RoborTeacherIdNoty extends Message {
		public int vcbid;
		public int teacherid;
		public int roborid;
				
	}
	
	/**
	 * name is a literal 20 bytes, not tied to NAMELEN; sizeof gives four ints (16) plus 20, which
	 * is 36.
	 */
	public static class MgrRefreshList extends Message {
		public int srcid;
		public int actionid;
		public int userid;
		public int vcbid;
		public byte name[]= new byte[20];
		
	}
	
	
	/**
	 * The boolean is counted as one byte by sizeof's 'b' case.
	 */
	public static class RelieveUserInfo  extends Message {
		public int toid;
		public boolean isRelieve;
		public byte nscopeid;
		public int runnerid;
		public int vcbid;			
	}
	
	/**
	 * Fixed layout of 3*4 + 32 + 64 = 108 bytes, with both text buffers sized by literals.
	 */
	public static class  AdKeywordInfo extends Message{
		public int nrunerid;
		public int ntype;
		public int naction;
		public byte createtime[] = new byte[32];
		public byte keyword[] = new byte[64];
	}
	
	/**
	 * keywod starts null, so sizeof gives 4 for num alone. The empty constructor matches the
	 * implicit one, and sizeof needs such a no-argument constructor for newInstance.
	 */
	public static class  AdKeywordsReq extends Message{
		public int num;
		public byte keywod[];
		public AdKeywordsReq(){
			
		}
	}
	
	public static class AdKeywordsResp extends Message{
		public int userid;
		public int errid;
	}
	
	
	public static class AdKeywordsNotify extends Message{
		public int num;
		public byte keywod[];
		
		public AdKeywordsNotify(){
			
		}
	}
	
	/**
	 * Sizes to 4+4+32+64 = 104; the 64-byte headurl is a literal, not URLLEN.
	 */
	public static class MobZhuboInfo extends Message {
        public int userid;
        public int vcbid;
        public byte alias[] = new byte[32];
        public byte headurl[] = new byte[64];

	}
	
	/**
	 * Its fields have package access, unlike most messages here. Code outside com.obmelix.protocol
	 * cannot set them, and Class.getField does not see them.
	 */
	public static class SetExecQueryReq extends Message {
		int userid;
		int textlen;
		byte content[];
		
		public SetExecQueryReq(){
	
		}
	}
	
	public static class PlayFireworksNotify extends Message {
		public int srcid;
		public int vcbid;
		public short giftid;		
	}
	
	/**
	 * Fields have package access, like SetExecQueryReq.
	 */
	public static class SetExecQueryResp extends Message {
		int userid;
		int errorid;
	}
	
	
    public static class GetDBInfoReq extends Message{
    	
    	int userid;
    }
    
    /**
     * All fields have package access; the four text buffers are literal 32-byte arrays, and
     * together with the two ints they come to 136 bytes.
     */
    public static class GetDBInfoResp extends Message {
    	
    	int userid;
    	byte[] szServer = new byte[32];
    	int dbport;
    	byte szdbname[] = new byte[32];
    	byte szdbuser[] = new byte[32];
    	byte szdbuserpwd[] = new byte[32];
    	
    	
     }
    
    public static class QueryRoomGateAddrReq extends Message {
    	public int userid;
    	public int flags;
    	public int roomid;
    }
    
    /**
     * The fixed part is 4*4 + 2 = 18 bytes; content has no default array, so sizeof leaves it out.
     */
    public static class QueryRoomGateAddrResp extends Message {
      	public int userid;
      	public int flags;
    	public int roomid;
    	public int errorid;
    	public short textlen;
    	
    	public byte content[];
    	
    	public QueryRoomGateAddrResp(){
    		
    	}
    }
    
    public static class QueryVcbExistReq extends Message {
    	public int userid;
    	public int vcbid;
    	public int queryvcbid;
    }
   
    public static class QueryVcbExistResp extends Message {
    	
    	public int userid;
    	public int vcbid;
    	public int queryvcbid;
    	public byte cqueryvcbname[] = new byte[32];
    	public int errorid;
    }
    
    public static class QueryUserAccountReq extends Message {
    	public int userid;
    	public int vcbid;
    }
    
    
    /**
     * Two ints plus three longs: 8 + 24 = 32 bytes.
     */
    public static class QueryUserAccountResp extends Message {
    	public int userid;
    	public int vcbid;
    	public long  nk;
    	public long  nb;
    	public long  nkdeposit;
    	
    	public QueryUserAccountResp(){
    		
    	}
    }
    
    
    /**
     * Sizes to 4 + 32 + 1 + 32 + 4 = 73, with the single byte ngender sitting unpadded between the
     * two buffers.
     */
    public static class SetUserProfileReq extends Message {
    	public int userid;
    	
        public byte[] cuseralias = new byte[NAMELEN];

        public byte ngender;

        public byte[] cbirthday = new byte[BIRTHLEN];

        public int headid;
    	
        public SetUserProfileReq(){
        	
        }
    }
    
    public static class SetUserProfileResp extends Message {
    	public int userid;
    	public int errorid;
    }
    
    /**
     * Both password buffers are literal 64-byte arrays; sizeof gives 4+4+1+64+64 = 137.
     */
    public static class SetUserPwdReq extends Message {
    	public int userid;
    	public int vcbid;
    	public byte pwdtype;
    	public byte oldpwd[]  = new byte[64];
    	public byte newpwd[] = new byte[64];    	
    }
    
    /**
     * Sizes to 4+4+1+64+4 = 77; the one-byte pwdtype sits unpadded before cnewpwd.
     */
    public static class SetUserPwdResp extends Message {
    	public int userid;
    	public int vcbid;
    	public byte pwdtype;
    	public byte cnewpwd[] = new byte[64];
    	public int errorid;
    }
    
    public static class UserAliasState extends Message {
    	public int userid;
    	public int vcbid;
    	public byte alias[] = new byte[32];
    	public int headid;
    }
    
    
    public static class QueryUserMoreInfo extends Message {
    	public int srcid;
    	public int toid;
    	public int vcbid;
    	public int errorid;
    }
    
    public static class SetUserMoreInfoResp extends Message {
    	public int userid;
    	public int errorid;
    }
    
    public static class SetUserPriorityResp extends Message {
    	public int vcbid;
    	public int errorid;
    }
    
    public static class UserPriority extends Message {
    	public int runnerid;
    	public int userid;
    	public int vcbid;
    	public byte action;
    	public byte priority;
    }
    
    public static class QueryUserExistReq extends Message {
    	public int userid;
    	public int vcbid;
    	public int specvcbid;
    	public int queryuserid;    	    	
    }
    
    /**
     * The 32-byte alias comes first here, unlike most messages; the size is 32 + 5*4 + 1 + 32 =
     * 85.
     */
    public static class QueryUserExistResp extends Message {
    	public byte cqueryuseralias[] = new byte[32];
    	public int userid;
    	public int vcbid;
    	public int queryuserid;
    	public int errorid;	  
    	public int specvcbid;   
    	public byte queryuserviplevel;
    	public byte[] cspecvcbname = new byte[32];
    }
    
    
    public static class OpenChestReq extends Message {
    	public int userid;
    	public int vcbid;
    	public int openresult_type;
    	
    }
    
    /**
     * The public fields total 6*4 + 2*8 + 4 = 44 bytes. openresult_1 has package access and holds
     * 7 ints, which is 28 bytes.
     */
    public static class OpenChestResp extends Message {
    	public int userid;
    	public int vcbid;
    	public int errorid;
    	public int usedchestnum;
    	public int remainchestnum;
    	public int openresult_type;   
    	public long poolvalue;
    	public long tedengvalue;
    	public int openresult_0;
    	int openresult_1[] = new int[7];
    	
    }

    public static class UserAddChestNumNoty extends Message {
    	public int userid;
    	public int vcbid;
    	public int addchestnum;
    	public int totalchestnum;
    }

    public static class SetForbidInviteUpMic extends Message {
    	public int userid;
    	public int vcbid;
    	public int reserve;
    	
    }
    
    /**
     * Sizes to 21 bytes, since the long follows the byte optype with no padding.
     */
    public static class MoneyAndPointOp extends Message {
    	public int srcid;
    	public int touserid;
    	public int vcbid;
    	public byte optype;
    	public long data; 
    	
    }
    
    /**
     * Three ints, four bytes and two ints: 12 + 4 + 8 = 24.
     */
    public static class UserMicState extends Message {
    	
    	public int runid;
    	public int toid;
    	public int vcbid;
    	public byte micstate;
    	public byte optype;
    	public byte micindex;
    	public byte reserve11;
    	public int giftid;
    	public int giftnum;    	
    	
    }
    
    /**
     * The 10-byte layout that SIZE_MSG_HEADER records. maincmd and subcmd are shorts, so they
     * carry the MDM_ and Sub_ constants directly.
     */
    public static class MSG_HEADER extends Message {
    	public int length;
		public short maincmd;
		public short subcmd;
	  	public byte checkcode;
		public byte version;
     	
	}
    
    public static class ClientHello extends Message {
    	
        public byte param1;
       	public byte param2;
       	public byte param3;
    	public byte param4;

     	
    }
    
    /**
     * The four TcpVideo register and unregister classes share this 12-byte layout of three ints.
     */
    public static class TcpVideo_RegisteSource extends Message {
    	public int pt;
    	public int roomid;
    	public int userid;
    }
    
    public static class TcpVideo_RegisteSink extends Message {
    	public int pt;
    	public int roomid;
    	public int userid;
    }
    
    public static class TcpVideo_UnRegisteSink extends Message {
    	public int pt;
    	public int roomid;
    	public int userid;
    }
    
    public static class TcpVideo_UnRegisteSource extends Message {
    	public int pt;
    	public int roomid;
    	public int userid;
    }
    
    /**
     * The fixed prefix is eight ints (32 bytes); content is null until assigned, so sizeof
     * excludes it.
     */
    public static class TcpVideo_FrameData extends Message {
    	public int pktlen;  public int roomid; public int pt ; public int ssrc;
    	public int ts;  public int framelen; public int framepktcount; public int pktidx;
    	public byte[] content;
    }
    
    /**
     * Same four-byte layout as ClientHello.
     */
    public static class TcpVideo_ClientHello extends Message {
    	
        public byte param1;
       	public byte param2;
       	public byte param3;
    	public byte param4;

     	
    }
    
    public static class ClientPing extends Message {
    	
    	 public int userid;
    	 public int roomid;

     	
    }
    
    public static class ClientPingResp extends Message {
    	
    	 public int userid;
    	 public int roomid;

     	
    }
    	
    	
    /**
     * Six longs, 48 bytes.
     */
    public static class ClientGateMask extends Message {
    	
    	 public long param1;
    	 public long param2;
    	 public long param3;
    	 public long param4;
    	 public long param5;
    	 public long param6;
    }
    
    public static class CloseGateObjectReq extends Message {
    	
    	 public long object;
    	 public long objectid;
    }
    
    
    public static class UserLogonErr  extends Message {
    	
    	public int errid;   	
    	public int data1;
    	public int data2;
  
    }
    
    /**
     * Sizes to 3*4 + 1 + 1 + 64 + 3*32 = 174; cSerial is 32 bytes here, while JoinRoomReq sizes
     * its cSerial with PWDLEN (64).
     */
    public static class UserLogonReq2 extends Message {
    	public int userid;
    	public int nversion;
    	public int nmask;
    	public byte nimstate;
    	public byte nmobile;
    	public byte cuserpwd[] = new byte[PWDLEN];
    	public byte cSerial[] = new byte[32];
    	public byte cMacAddr[] = new byte[32];
    	public byte cIpAddr[] = new byte[32];
    }
    
    /**
     * Not a Message subclass and has package-access fields, so sizeof on a field of this type
     * would not recurse into it.
     */
    public static class LogonUserData {
    	int userid;
    	byte bsavepwd;
    	byte szpwd[] = new byte[PWDLEN];
    }
    
    
    public static class TransMediaInfo extends Message {
    	public int srcid;
    	public int toid;
    	public int vcbid;
    	public byte vvflag;
    	public byte action;
    }
    
    /**
     * Sizes to 283: 12 for the first three ints, 192 for the three PWDLEN buffers, 64 for the MAC
     * and IP buffers, then 4 + 3 + 4 + 4 for time, the three bytes, crc32 and userstate.
     */
    public static class  JoinRoomReq  extends Message {
    	
    	public int userid;   	
    	public int vcbid;
    	public int  coremessagever;
    	public byte[] cuserpwd  = new byte[PWDLEN];
    	public byte[] croompwd  = new byte[PWDLEN];
        public byte[] cSerial=new byte[PWDLEN];
        public byte[] cMacAddr=new byte[32];
        public byte[] cIpAddr=new byte[32];
    	public int time;
    	public byte reserve1;
    	public byte bloginSource;
    	public byte reserve2;
    	public int crc32;
    	public int userstate;

    }
    

    /**
     * Three ints and two shorts: 16 bytes.
     */
    public static class SendUserSeal extends Message {
    	  public int userid;
    	  public int  toid;
    	  public int vcbid;
    	  public short  sealid;
    	  public short sealtime;
    }
    
    public static class SendUserSealErr  extends Message {
    	public int  userid;
    	public int  errid;
    	public int vcbid;
    }
    
    public static class FavoriteRoomReq extends Message {
    	public int userid;
    	public int vcbid;
    	public int actionid;
    }
    
    public static class FavoriteRoomResp  extends Message {
    	public int actionid;
    	public int errorid;
    	public int vcbid;
    	
    }
    
    public static class AddClosedFriendNotify extends Message {
    	      	    	      
    	public int userid;
    	public int vcbid;   
    	
    }
    
    /**
     * Not a Message subclass; its fields have package access.
     */
    public static class ClosedFriendItem {
    	int userid;
    	byte szDate[] = new byte[12];
    	byte szTime[] = new byte[12];
    }
    
    
    /**
     * Sizes to 17, since the byte action sits between ints with no padding.
     */
    public static class ForbidUserChat extends Message {
    	public int srcid;
    	public int toid;
    	public int ttime;  
    	public byte action;
    	public int vcbid;
    }
    
    /**
     * 88 bytes, and counted at that size wherever it is nested, as in JoinRoomResp.
     */
    public static class SiegeInfo  extends Message {
 	
    	public int vcbid;
    	public byte srcalias[] = new byte[32];
    	public int srcid;
    	public byte toalias[] = new byte[32];
    	public int toid;
    	public int  giftid;
    	public int count;
    	public int time;
    	
    }
    
    public static class LotteryPoolInfo extends Message {
         	
     	public long nlotterypool;     	
     }
    
    /**
     * The fixed part is 1+1+2 = 4 bytes; content is null by default.
     */
    public static class SysCastNotice extends Message {
    	
    	public byte reserve;
    	public byte msgtype;
    	public short textlen;
    	public byte[] content;
    	
    }
    
    /**
     * Sizes to 233: four 32-byte names (128), nine ints (36), the 64-byte sztext, and five
     * trailing bytes.
     */
    public static class TradeGiftRecord extends Message {
    	  	
	   	public byte[] srcvcbname = new byte[32];
        public byte[] tovcbname = new byte[32];
        public byte[] srcalias = new byte[32];
        public byte[] toalias = new byte[32];
    	public int dtime;    	
    	public int srcid;
    	public int toid;     
    	public int vcbid;
    	public int tovcbid;    
    	public int oldnum; 
    	public int  totype;
    	public int giftid;
    	public int giftnum;    	
    	public byte[] sztext = new byte[64];     
        public byte action;
    	public byte banonymous;
    	public byte flyid;
    	public byte casttype;
    	public byte servertype;    
						      	
    	
    }
    
    public static class TradeGiftErr extends Message {
    	public int nerrid;
    }
    
    /**
     * The fixed part is 4+4+2+2 = 12; content is left null.
     */
    public static class LotteryGiftNotice extends Message  {
 	   	
    	public int srcid;
       	public int  vcbid;
    	public short giftid;
    	public short noddsnum;
    	public byte[] content;
    	
    	
    }
    
    /**
     * Implements Serializable although Message does not. Java serialization therefore writes only
     * this class's fields and restores the Message part through Message's no-argument constructor.
     * By sizeof the fields total 95 bytes.
     */
    public static class  UserLogonSuccess extends Message implements  Serializable{
    
    	public int userid;
    	public long nk;
    	public long nb;
    	public long nd;
     	public byte[] cuseralias = new byte[32];    	
    	public int headid;
    	public byte ngender;
    	public byte viplevel;
    	public byte yiyuanlevel;
    	public byte shoufulevel;
    	
    	public byte zhonglevel;
    	public byte bxiaoshou;
    	public byte blangidexp;
    	public int langid;
    	public int langidexptime;
    	public int version;
		public byte caifulevel;
		public byte lastmonthcostlevel;
		public byte thismonthcostlevel;
		public byte thismonthcostgrade;
		public int servertime;
		
		
    	public int nmask;
    
    	
    	/**
    	 * Conversion of the fixed 32-byte alias buffer is left to Util.toString.
    	 */
    	public String getUserAlias(  ) {		
    		
    		return Util.toString(cuseralias);
    	}
	        
        /**
         * The byte widens with its sign, so a stored value of 0xFF comes back as -1.
         */
        public  int getVipLevel(){
        	
        	return viplevel;
        }
        
        /**
         * Only the value 1 counts as a guest; 0 and every other level do not.
         */
        public  boolean isGuest(){
        	
        	return viplevel == 1;
        }
        
        /**
         * Uses long integer division, which truncates toward zero: nk = 12999 gives "12" and nk =
         * -1500 gives "-1".
         */
        public  String getGoldCoin(){
        	
        	return Long.toString(nk/1000);
        }
        
        /**
         * Divides as a float: nb = 12345 gives "12.345". The long is converted to float first, so
         * a value above 2^24 (16,777,216) can round, and the last digits may differ from the exact
         * value.
         */
        public  String getPoint(){
        	
        	return Float.toString(nb/1000.0f);
        }
    	
    }
    
    public static class UserQuanxianInfo extends Message {
    	public int srclevel;
    	public int tolevel;
    	public byte qxid;
    	public byte qxtype;
    }
    
    /**
     * Mixed shorts and bytes with no padding: 2+2+1+2+1 = 8.
     */
    public static class QuanxianId2Item extends Message {
    	public short levelid;
    	public short quanxianid;
    	public byte quanxianprio;
    	public short sortid;
    	public byte sortprio;
    }
    
    /**
     * Sizes to 2+1+2+2 = 7 bytes.
     */
    public static class QuanxianAction2Item extends Message {
    	public short actionid;
    	public byte actiontype;
    	public short srcid;
    	public short toid;
    }
    
    public static class UserCaifuCostLevelInfo extends Message {
    	public int userid;
    	public int vcbid;
    	public int ncaifulevel;
    	public int nlastmonthcostlevel;
    	public int nthismonthcostlevel;
    	public int nthismonthcostgrade;
    }
    
    
    /**
     * Not a Message subclass; its fields have package access.
     */
    public static class  JiangCiShu {
    
    	
    	 int beishu;
       	 int count;
       	 
       	 public JiangCiShu(){
      	
    	 }
    	
    }
    
    /**
     * Sizes to 4+4+8+4+4 = 24.
     */
    public static class  BoomGiftNotice extends Message {
  	    	
       	 public int vcbid;
       	 public int  srcid;  
    	 public long winmoney;	     
    	 public int  beishu; 
    	 public int  giftid;
    	 
    }
    
    /**
     * Not a Message subclass; its fields have package access.
     */
    public static class QunshuaUserItem {
    	int userId;
    	int giftId;
    	int giftNum;
    	int giftprice;
    }
    
    public static class JoinRoomUserData {
        
        int userid;
        int roomid;
        int userstate;
        byte szRoomAddr[] = new byte[URLLEN4];
        byte szroompwd[] = new byte[PWDLEN];
        
    }
    
    /**
     * The fields follow the order of the canonical RIFF/WAVE header: RIFF id and length, WAVE id,
     * the fmt chunk id, length and format fields, then the data chunk id and length. sizeof gives
     * 44 bytes.
     */
    public static class  WavHeader extends Message {
    
    	 	
    	public int rId;
    	public int rLen; 
    	public int	wId;

    	public int fId; 
    	public int fLen;
    	public short wFormatTag;

    	public short  nChannels; 
    	public int nSamplesPerSec; 

    	public int nAvgBytesPerSec; 
    	public short nBlockAlign; 
    	public short wBitsPerSample; 

    	public int  dId;
    	public int wSampleLength;   	  	 	 	

    }
    
    public static class AudioDevName {
    	byte szDevName[] = new byte[DEVICENAMELEN];
    }
    
    /**
     * Fixed part of 1+1+2+4+8 = 16; content is null.
     */
    public static class TestS extends Message {
    	public byte data1;
    	public byte data2;
    	public short data3;
    	public int data4;
    	public long data5;
    	public byte[] content;
    }
    
    /**
     * Not a Message subclass and has package-access fields; sizeof would not recurse into it.
     */
    public static class RoomGroupData {
         
        byte               bhaschild;
        int             groupid;
        int             parentid;
        byte               bshowusernum;
        byte               bfontbold;
        byte               reserve_01;
        int             textcolor;
        byte               groupname[] = new byte[NAMELEN];
        byte               iconname[] = new byte[NAMELEN];
        byte               url[] = new byte[URLLEN4];
        int             usernum;
   
    }
    
    /**
     * The fixed part is three ints (12 bytes); content has no default array.
     */
    public static class RoomListReq extends Message {
    	public int userid;
    	public int ntype;
    	public int nvcbcount;
    	public byte content[];
    	
    	
    	public RoomListReq() {
    		
    	}
    }
    
    
    
    
    /**
     * Not a Message subclass; its address buffer is sized by NAMELEN.
     */
    public static class  ServerAddr {
    	
        byte[] 	szAddr = new byte[NAMELEN];

        short nport;        

    }
    
    public static class RichFontData {
     	
        byte szFontName[] = new byte[NAMELEN];
        boolean bBold;
        boolean bItalic;
        boolean bUnderline;
        int isize;
        int dwTextColor;
     
    
    }
    
    
    
    /**
     * Fixed part of 4+1+1+4+32+32+4+4+1+1 = 84; content is null by default.
     */
    public static class  RoomGroupItem extends Message {
    
     
    	public int grouid;
    	public byte bfontbold;
    	public byte showusernum;
    	public int usernum;
    	
    	public byte cgroupname[] = new byte[NAMELEN];
    	public byte clienticonname[] = new byte[NAMELEN];
    	public int textcolor;
    	public int parentid;    
    	public byte reserve_1;
    	
    	public byte urllength;
    	public byte content[];
    	
    	public RoomGroupItem(){
    		
    	}
    }
    
    
    public static class  RoomGroupListReq extends Message {     
    
    	public int userid;			
    	
    	public RoomGroupListReq(){
    		
    	}
    }
    
  
    
	   public static class  RoomGroupStatus extends Message {
	   
		   
		    public int 			grouid;
		    public int 			usernum;
	
		   
	    }
   
	   
	   public static class  SetRoomOPStatusReq extends Message {
	    
		    public int vcbid;
		    public int opstatus;
		    public int runnerid; 
		
		   
	    }
	   
	   public static class  SetRoomOPStatusResp extends Message {
		    
		    public int vcbid;
		    public int errorid; 
		   
	    }
	   
	   public static class  RoomOpState extends Message {
		    
		    public int vcbid;
		    public int opstate; 
		   
	    }
	   
	   public static class JoinRoomErr extends Message {
		
		    public int vcbid;
		    public int userid;
		    public int errid;
		    public int data1;
		    public int data2;
		
		   
	   }

	   public static class JoinOtherRoomNoty extends Message {
	
	    public int vcbid;
	    public int userid;
	    public int curip;
	   
       }
	   
	   /**
	    * Eight ints, then a literal 32-byte name and a 64-byte password: 128 bytes.
	    */
	   public static class  SetRoomInfoReq extends Message {
		
		    public int runnerid;
		    public int vcbid;
		    public int busepwd;
		    public int creatorid;
		    public int op1id;
		    public int op2id;
		    public int op3id;
		    public int op4id;
		    public byte cname[] = new byte[32];
		    public byte cpwd[] = new byte[64];
		   
	   };
	   
	   /**
	    * Two ints, seven flag bytes, and the same two literal buffers: 8 + 7 + 32 + 64 = 111.
	    */
	   public static class  SetRoomInfoReq_v2 extends Message {
			
		    public int runnerid;
		    public int vcbid;
		   
		    
		    public byte nclosepubchat;
		    public byte nclosefreemic;
		    public byte nclosecolorbar;
		    public byte ncloseprvchat;
		    public byte ncloseroom;
		    public byte ncloseinoutmsg;
		    public byte nallowjoinmode;

		    public byte cname[] = new byte[32];
		    public byte cpwd[] = new byte[64];
		   
	   };
	   
	   public static class  SetRoomInfoResp extends Message { 		
		    public int vcbid;
		 	    
		    public int errorid;
		   
	   }; 
	   
	   public static class  SetRoomWaitMicMaxNumLimit extends Message { 		
		    public int vcbid;
		    public int runnerid;
		    public int maxwaitmicuser;
		    public int maxuserwaitmic;
		   
	   }; 
	   
	   public static class  SetUserHideStateReq extends Message { 		
		    public int userid;
		    public int vcbid;
		    public int hidestate;
		   
	   }; 
	   
	   public static class  SetUserHideStateResp extends Message { 		
		    public int errorid;
		   
	   }; 
	   
	   public static class  SetUserHideStateNoty extends Message { 		
		    public int userid;
		    public int vcbid;
		    public int inroomstate;
		   
	   }; 
	   
	   public static class  JoinRoomResp extends Message {  		   
		    		
		    public int vcbid;
		    public int userid;
		    public int inroomstate;
		    public byte roomtype;
		    public byte flags;
		    public int	runstate;
		    public int  groupid;
		    public byte  carname[] = new byte[NAMELEN];
		    public  byte cmediaaddr[] = new byte[MEDIAADDRLEN];
		    public byte cpwd[] = new byte[PWDLEN];
		    public int op1id;
		    public int op2id;
		    public int op3id;
		    public int op4id;
		    public short seats;
		    public byte cname[] = new byte[NAMELEN];
		    public int creatorid;
		    public int ncarid;
		    public long nk;
		    public long nb;
		    public int nchestnum;
		    public long nlotterypool;
		    /**
		     * Starts null and nothing in this class creates it, so code reading it must check it
		     * or assign it first.
		     */
		    public SiegeInfo siege_info;
		   
		   
	   }; 
	   
	    /**
	     * Sizes to 8*4 + 32 + 64 + 2 + 1 + 1 = 132.
	     */
	    public static class RoomBaseInfo extends Message {
	    	  public int vcbid; 
	    	  public int creatorid;
	    	  public int groupid; 
	    	  public int op1id;
	    	  public int op2id;
	    	  public int op3id;
	    	  public int op4id;
	    	  public int opstate;
	       	  public byte cname[] = new byte[NAMELEN];
	    	  public byte cpwd[] = new byte[PWDLEN];
	    	  public short seats;
	    	  public byte level;
	    	  public byte busepwd;
	    	 
	    	 
	    };
	    
	    /**
	     * 4+1+1+2+4 = 12 bytes.
	     */
	    public static class ChangePubMicStateReq extends Message {
		    public int vcbid;
		    public byte micid;
		    public byte optype;
		    public short param1;
		    public int runnerid;	   
		    
	    };
	    
	    public static class ChangePubMicStateNoty extends Message {
		    public int vcbid;
		    public int runnerid;
		    public int userid;
		    public byte micid;
		    public byte optype;
		    public short param1;
		    public short userlefttime;	   
		    
	    };
	    
	    public static class ChangePubMicStateResp extends Message {
		   
		    public int vcbid;
		    public int errorid;	   
		    
	    };
	    
	    public static class UpWaitMic extends Message {
	    	   
		    public int vcbid;
		    public int nmicindex;
		    public int touser;
		    public int ruunerid;	      
	    };
	    
	    public static class OperateWaitMic extends Message {
 	   
		    public int vcbid;
		    public int userid;
		    public short micid;
		    public int optype;
		    public int ruunerid;	   
	    
	    };    
	    
	    
	    public static class  ChangeWaitMicIndexNoty extends Message {    
       
        public   int vcbid;
        public   int ruunerid;
        public   int optype;
        public   int userid;
        public   short micid;
      
		    
	    };
	    
	    public static class  ChangeWaitMicIndexResp extends Message {   
         
          public   int vcbid;
          public   int errorid;
          
	   };
	   
	    public static class LootUserMicReq extends Message {
		    public int vcbid;
		    public int runnerid;
		    public int userid;
		    public short micid;
	    };
	    
	    public static class LootUserMicResp extends Message {
		    public int vcbid;
		    public int errorid;
	    };
	    
	    public static class LootUserMicNoty extends Message {
		    public int vcbid;
		    public int runnerid;
		    public int userid;
		    public short micid;
	    };
	   
	   /**
	    * The fixed part is 4+4+2+1 = 11; content is left null.
	    */
	   public static class  SetRoomNoticeReq extends Message {  
		  
		  public   int vcbid;
          public   int ruunerid;
          public   short textlen;
          public   byte index; 
     	  public  byte[]  content;  
	   
	   };
	   
	   public static class SetRoomNoticeResp extends Message {    
         
		    public int vcbid;
            public int errorid;
	    };
	   
       /**
        * Four ints plus NAMELEN, NAMELEN and GATEADDRLEN buffers: 16 + 32 + 32 + 128 = 208.
        */
       public static class RoomItem extends Message {
          
    	public int flag;     	
    	public int creatorid;
    	public int groupid;
    	public int roomid;
    	public byte cname[] = new byte[NAMELEN];
    	public byte croompic[] = new byte[NAMELEN];
    	public byte croomaddr[] = new byte[GATEADDRLEN];
     
       }
	   
	   /**
	    * members is null by default, so sizeof gives 4 + 2 = 6.
	    */
	   public static class RoomManagerInfo extends Message {
	
		    public int vcbid;
		    public short num;
		    public int members[];

	   };
	   
	   /**
	    * Sizes to 148: 16 for four ints, 64 for two names, 12 for the ticket ints, 4 + 1, then 40
	    * for ten ints and 11 trailing bytes.
	    */
	   public static class RoomUserInfo extends Message{
	  
	
		    public int userid;
		    public int vcbid;  
		    public int headicon;
		    public int activityflag;
		    public byte carname[] = new byte[32];
		    public byte useralias[] = new byte[32];
		    public int ticket1num;
		    public int ticket2num;
		    public int ticket3num;
		    public int bforbidchat;
		    public byte roomlevel; 
		    public int flowernum;
		    public int micgiftid;
		    public int cometime;
		    public int bforbidinviteupmic;
		    public int sealexpiretime;
		    public int sealid;
		    public int micgiftnum;
		    public int starflag;
		    public int ncarid;
		    public int userstate;
		    
		    public byte usertype;
		    public byte pubmicindex;
		    public byte sexect;
		    public byte yiyuanlevel;
		    public byte shoufulevel;
		    
		    
		    public byte zhonglevel;
		    public byte caifulevel;
		    public byte lastmonthcostlevel;
		    public byte thismonthcostlevel;
		    public byte thismonthcostgrade;
		 
		    public byte viplevel;
		   
	   };
	   
	public static class  SeeUserIpReq extends Message {
	    	 	
		    public int vcbid;
		    public int toid;   
		    public int runid;   
    	     
	};
	   
	/**
	 * Fixed part 3*4 + 2 + 2 = 16; content is null.
	 */
	public static class  SeeUserIpResp extends Message {
	    	 	
		    public int vcbid;
		    public int userid;  
		    public int runid;   
		    public short reserve; 
		    public short textlen;
		    public byte content[];  	
    	     
	};
	
	public static class ThrowUserInfoResp extends Message {
    	
    	public int errorid;
    	public int vcbid;
    	
	};
	
	/**
	 * Three ints, four bytes and two literal 32-byte buffers: 80 bytes.
	 */
	public static class ThrowUserInfo extends Message {
    	
		public int vcbid;
        public int toid;
        public int runnerid;
        public byte nscopeid;
        public byte nreasionid;
        public byte ntimeid;
        public byte viplevel;
        public byte szip[] = new byte[32];     	 
    	public byte szserial[] = new byte[32];     	
		
	};
	
	/**
	 * Fields have package access, and content is null by default.
	 */
	public static class ReportMediaGateReq extends Message {
    	
		int userid;
        int vcbid;
        short textlen;
        byte content[];
		
	};
	
	public static class RoomPubMicState extends Message {
    	
		   public int userid;
		   public short 	micid;
		   public short     mictimetype;
		   public short     userlefttime;
		   
		
	};
	
	/**
	 * 4 + 64 = 68 bytes.
	 */
	public static class CloseRoomNoty extends Message {
    	
		   public int vcbid; 
		   public byte closereason[] = new byte[64];
		
	};
	
	/**
	 * Not a Message subclass; szgateaddr is a literal 128 rather than GATEADDRLEN.
	 */
	public static class WantToJoinRoomInfo {
    	
		    int vcbid;
		    int joinmode;
		    byte szgateaddr[] = new byte[128];
		    byte szroompwd[] = new byte[PWDLEN];
		    
		
	};
	
	/**
	 * Fixed part 4+1+2 = 7; content is null.
	 */
	public static class RoomNotice extends Message {
	
		  public int vcbid;
		  public byte index;
		  public short textlen;
		  public byte content[];
		  
		
    };
	    
	    public static class  UserDevState extends Message {
		    
		    public int vcbid;
		    public int userid;
		    public byte videostate; 
		    public byte audiostate;
		    public int userinroomstate;
		  	
  	   };
	    
	    public static class UserKickoutRoomInfo extends Message {
		    public int vcbid;
		    public int srcid;
		    public int toid; 
		    public int resonid;
		    public byte mins;		  	
  	   };
	    
	    public static class UserExitRoomInfo extends Message {
  	    public int	userid;
  	    public int	vcbid; 
  	
  	   };
  	   
  	   /**
  	    * Fixed part 4*32 + 4*4 + 1 + 1 + 2 = 148; content, the trailing array, adds nothing to
  	    * sizeof.
  	    */
  	   public static class RoomChatMsg extends Message{
  		   
		    public byte[] srcalias = new byte[32];
		    public byte[] toalias = new byte[32];
		    public byte[] vcbname = new byte[32];
		    public byte[] tocbname = new byte[32];
		    
		    public int srcid;
		    public int toid;  
		    public int vcbid;
		    public int tocbid; 
		    public byte srcviplevel; 
		    public byte msgtype;
		    public short textlen; 
		    public byte content[]; 

	   };    
	   
  	   public static class RoomMediaInfo extends Message {
		   
		    public int userid;
		    public int vcbid;
		    public byte caddr[] = new byte[MEDIAADDRLEN];
		   
	   };
		   
		   /**
		    * Not a Message subclass; its fields have package access.
		    */
		   public static class FlyGiftInfo {
		  
		   	    int vcbid;
		   	    int dtime;
		  	    int srcid;  
		  	    byte srcalias[] = new byte[32];   	    
		  	    int toid;  
		  	    byte toalias[] = new byte[32];
		  	    int giftid;
		  	    int giftnum;   	    
		  	    byte sztext[] = new byte[64];
		  	    byte banonymous;
		  	    
		  	    int totype;
		  	    int  tovcbid;
		  	    byte srcvcbname[] = new byte[32];
		  	    byte tovcbname[] = new byte[32];
		  	
	   
		   }; 
		   
		   public static class PropsFlashPlayTaskItem extends Message {
			   public short nTaskType;
			   public short nArg;
		   }; 
	   
	   /**
	    * No fields, so sizeof returns 0.
	    */
	   public static class TradeGiftResp extends Message {
	   }; 
	   
	   /**
	    * The fixed part is 4+4+2+2+2 + 32 (alias) = 46. content is null and is declared before
	    * alias, though it adds nothing to sizeof.
	    */
	   public static class TradeFireworksReq extends Message {
		    
		    public int userid;
		    public int vcbid;
		    public short giftid;
		    public short giftnum;
		    public short usernum;
		    public byte[] content;
		    public byte[] alias = new byte[NAMELEN];
		
		   
	   }; 
	   
	   public static class TradeFireworksResp extends Message {
		    
		    public int userid;
		    public int vcbid;
		    public short giftid;
		    public short giftnum;
		    public int	playtime;
		
		   
       }; 
	   
	   public static class TradeFireworksErr extends Message {
		
		    public int userid;
		    public int vcbid;
		    public int errid;
		    public int giftid;
	    
       };
	   
	   /**
	    * Sizes to 4+4+2+4+8+8+8 = 38.
	    */
	   public static class TradeFireworksNotify extends Message {
		    
		     public int userid;
		     public int vcbid;
		     public short giftid;
		     public int srcid;
		     public long getmoney;
		     public long nb;
		     public long nk;
		
		   
	  };
	  
	  public static class  TradeFlowerRecord extends Message {
		    public int vcbid;
		    public int srcid;
		    public int toid;
		    public int giftid;
		    public int sendnum;
		    public int allnum;
		    public byte srcalias[] = new byte[32];
		    public byte toalias[] = new byte[32];
		  	
	   };
	
	/**
	 * The fixed part is 4+2+1+1+1+1 + 3*32 + 1+1 = 108; content is null.
	 */
	public static class  UserMoreInfo extends Message {

		    public int userid;
		  
		    public short birthday_year;
		 
		    
		    public byte birthday_month;
		    public byte birthday_day;
		    public byte gender;
		    		   
		    public byte bloodgroup;
		    public byte country[] = new byte[32];
		    public byte province[] = new byte[32];
		    public byte city[] = new byte[32];
		    public byte explainlength;
		    public byte moodlength;
		    public byte[] content;
		    
		     public UserMoreInfo(){     		
		    	
		    }

	};
	
	/**
	 * Sizes to 4 + 8 + 8 + 4 + 4 = 28.
	 */
	public static class  UserAccountInfo extends Message {

	  public  int  userid;
	  public long nk;
	  public long  nb;
	  public int dtime;    
	  public int vcbid;
	  
	}

}
