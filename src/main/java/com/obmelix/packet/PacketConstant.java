/*
 * Holds the packet layer's shared constants as compile-time values: integer sizes, four short
 * text-room message types, a charset name, and two nested tables of short command codes. There is
 * no state besides these constants, no methods and no required call order; other code reads the
 * fields directly. Each field is a static final primitive or String set from a literal, so javac
 * copies its value into every class that uses it, and a change here reaches those classes only
 * after they are recompiled. MainCmd and SubCmd share some numbers (103 is in both), so a code has
 * meaning only together with the table it came from.
 */
package com.obmelix.packet;

/**
 * The outer class and both nested classes have only the implicit public constructor and no
 * instance fields. An instance carries nothing, so all access goes through the static fields.
 */
public class PacketConstant {
    /**
     * The sizes are plain ints with no unit in this class. NAMELEN2 on the next line is exactly
     * twice this value (2 × 32 = 64), but it is its own literal, so keeping that ratio means
     * editing both.
     */
    public static final int NAMELEN = 32;
    public static final int NAMELEN2 = 64;
    /**
     * URLLEN4 on the next line is four times this value (4 × 64 = 256). Like the other pairs, it
     * is a separate literal and does not follow changes to this line.
     */
    public static final int URLLEN = 64;
    public static final int URLLEN4 = 256;
    public static final int BIRTHLEN = 32;
    /**
     * PWDLEN equals NAMELEN2 and URLLEN numerically (64), but each is declared on its own, so
     * changing one leaves the others unchanged.
     */
    public static final int PWDLEN = 64;
    public static final int IPADDRLEN = 32;
    /**
     * 32 is the character count of a 16-byte MD5 digest written in hexadecimal (16 × 2).
     */
    public static final int MD5LEN = 32;
    /**
     * DEVICENAMELEN, GATEADDRLEN and MEDIAADDRLEN are all 128, each as an independent literal.
     */
    public static final int DEVICENAMELEN = 128;
    public static final int GIFTTEXTLEN = 64;
    public static final int GATEADDRLEN = 128;
    public static final int MEDIAADDRLEN = 128;
    /**
     * The four message types are distinct shorts from 1 to 4. A short field that was never set is
     * 0 by Java default and so matches none of them. Assigning an int expression to a short needs
     * a cast, while comparing against an int widens without one.
     */
    public static final short TEXTROOM_MESSAGE_TYPE_MESSAGE = 1;
    public static final short TEXTROOM_MESSAGE_TYPE_KEYPOINT = 2;
    public static final short TEXTROOM_MESSAGE_TYPE_FORECAST = 3;
    public static final short TEXTROOM_MESSAGE_TYPE_VIEWPOINT = 4;
    /**
     * This is a charset name held as a String, not a Charset object. Name-based calls such as
     * String.getBytes(CHARSET_NAME) throw the checked UnsupportedEncodingException if the JVM
     * lacks it. GB18030 encodes a character in one, two or four bytes, so a character count does
     * not map one-to-one onto the byte sizes above.
     */
    public static final String CHARSET_NAME = "GB18030";
    /**
     * Four top-level codes. 106 and 107 are left unassigned between 105 and 108.
     */
    public static class MainCmd {
        public static final short MDM_Vchat_Login = 103;
        public static final short MDM_Vchat_Hall = 104;
        public static final short MDM_Vchat_Room = 105;
        public static final short MDM_Vchat_Text = 108;
    }
    /**
     * Every value in this class is distinct; each block was checked, including the out-of-order
     * ones. The largest value, 10179, fits in a short (maximum 32767). Declaration order does not
     * follow numeric order in several places, so search by value rather than by position.
     */
    public static class SubCmd {
        /**
         * Codes 1 to 3 form a request and a response around one ping.
         */
        public static final short Sub_Vchat_ClientHello = 1;
        public static final short Sub_Vchat_ClientPing = 2;
        public static final short Sub_Vchat_ClientPingResp = 3;
        /**
         * The login codes grow in several places: 4 to 6 here, logonReq2 at 193, and 1002 and 1004
         * to 1007 further down. Each variant is its own code, not an offset from these.
         */
        public static final short Sub_Vchat_logonReq = 4;
        public static final short Sub_Vchat_logonErr = 5;
        public static final short Sub_Vchat_logonSuccess = 6;
        /**
         * The Begin, Lst and End codes use the consecutive values 7 to 9, and the next code, 10,
         * closes the whole login run.
         */
        public static final short Sub_Vchat_UserQuanxianBegin = 7;
        public static final short Sub_Vchat_UserQuanxianLst = 8;
        public static final short Sub_Vchat_UserQuanxianEnd = 9;
        public static final short Sub_Vchat_logonFinished = 10;
        public static final short Sub_Vchat_RegisteReq = 11;
        public static final short Sub_Vchat_RegisteErr = 12;
        public static final short Sub_Vchat_RegisteSuccess = 13;
        public static final short Sub_Vchat_SetUserIMStatusReq = 14;
        public static final short Sub_Vchat_setUserIMStatusResp = 15;
        public static final short Sub_Vchat_setUserIMStatusErr = 16;
        /**
         * The room group list codes form a four-step run: Req 17, Begin 18, Resp 19, Finished 20.
         * The room list at 24 to 27 and the room user list at 32 to 35 use the same shape.
         */
        public static final short Sub_Vchat_RoomGroupListReq = 17;
        public static final short Sub_Vchat_RoomGroupListBegin = 18;
        public static final short Sub_Vchat_RoomGroupListResp = 19;
        public static final short Sub_Vchat_RoomGroupListFinished = 20;
        public static final short Sub_Vchat_RoomGroupStatusReq = 21;
        public static final short Sub_Vchat_RoomGroupStatusResp = 22;
        public static final short Sub_Vchat_RoomGroupStatusFinished = 23;
        public static final short Sub_Vchat_RoomListReq = 24;
        public static final short Sub_Vchat_RoomListBegin = 25;
        public static final short Sub_Vchat_RoomListResp = 26;
        public static final short Sub_Vchat_RoomListFinished = 27;
        /**
         * The join group has Req 28, Err 29 and Resp 30. Here the error code comes before the
         * response, so the order within a group cannot be assumed.
         */
        public static final short Sub_Vchat_JoinRoomReq = 28;
        public static final short Sub_Vchat_JoinRoomErr = 29;
        public static final short Sub_Vchat_JoinRoomResp = 30;
        public static final short Sub_Vchat_JoinOtherRoomNoty = 31;
        public static final short Sub_Vchat_RoomUserListReq = 32;
        public static final short Sub_Vchat_RoomUserListBegin = 33;
        public static final short Sub_Vchat_RoomUserListResp = 34;
        public static final short Sub_Vchat_RoomUserListFinished = 35;
        /**
         * 36 and 37 stand alone with no paired request or response.
         */
        public static final short Sub_Vchat_RoomUserNoty = 36;
        public static final short Sub_Vchat_RoomPubMicState = 37;
        /**
         * Exit (38 to 40) and kickout (41 to 43) are triples of request, response and
         * notification.
         */
        public static final short Sub_Vchat_RoomUserExitReq = 38;
        public static final short Sub_Vchat_RoomUserExitResp = 39;
        public static final short Sub_Vchat_RoomUserExitNoty = 40;
        public static final short Sub_Vchat_RoomKickoutUserReq = 41;
        public static final short Sub_Vchat_RoomKickoutUserResp = 42;
        public static final short Sub_Vchat_RoomKickoutUserNoty = 43;
        public static final short Sub_Vchat_GetFlyGiftListReq = 44;
        public static final short Sub_Vchat_FlyGiftListInfo = 45;
        public static final short Sub_Vchat_WaitiMicListInfo = 46;
        /**
         * Chat has three codes (47 to 49) with no Resp, while each trade group below has four. Req
         * + 1 is therefore Err for chat (47 → 48) but Resp for a gift trade (50 → 51), so codes
         * cannot be derived by adding a fixed offset to a Req value.
         */
        public static final short Sub_Vchat_ChatReq = 47;
        public static final short Sub_Vchat_ChatErr = 48;
        public static final short Sub_Vchat_ChatNotify = 49;
        public static final short Sub_Vchat_TradeGiftReq = 50;
        public static final short Sub_Vchat_TradeGiftResp = 51;
        public static final short Sub_Vchat_TradeGiftErr = 52;
        public static final short Sub_Vchat_TradeGiftNotify = 53;
        public static final short Sub_Vchat_TradeFlowerReq = 54;
        public static final short Sub_Vchat_TradeFlowerResp = 55;
        public static final short Sub_Vchat_TradeFlowerErr = 56;
        public static final short Sub_Vchat_TradeFlowerNotify = 57;
        public static final short Sub_Vchat_TradeFireworksReq = 58;
        public static final short Sub_Vchat_TradeFireworksResp = 59;
        public static final short Sub_Vchat_TradeFireworksErr = 60;
        public static final short Sub_Vchat_TradeFireworksNotify = 61;
        public static final short Sub_Vchat_LotteryPoolNotify = 62;
        public static final short Sub_Vchat_LotteryGiftNotify = 63;
        public static final short Sub_Vchat_BoomGiftNotify = 64;
        /**
         * Codes 65 to 71 are single notification codes with no matching requests in this run.
         */
        public static final short Sub_Vchat_SysNoticeInfo = 65;
        public static final short Sub_Vchat_UserAccountInfo = 66;
        public static final short Sub_Vchat_RoomInfoNotify = 67;
        public static final short Sub_Vchat_RoomManagerNotify = 68;
        public static final short Sub_Vchat_RoomMediaNotify = 69;
        public static final short Sub_Vchat_RoomNoticeNotify = 70;
        public static final short Sub_Vchat_RoomOPStatusNotify = 71;
        public static final short Sub_Vchat_TransMediaReq = 72;
        public static final short Sub_Vchat_TransMediaResp = 73;
        public static final short Sub_Vchat_TransMediaErr = 74;
        /**
         * SetMicState, SetDevState and SetUserAlias each take four codes (75 to 78, 79 to 82, 83
         * to 86). SetUserPriority then takes only three (87 to 89), with no Err.
         */
        public static final short Sub_Vchat_SetMicStateReq = 75;
        public static final short Sub_Vchat_SetMicStateResp = 76;
        public static final short Sub_Vchat_SetMicStateErr = 77;
        public static final short Sub_Vchat_SetMicStateNotify = 78;
        public static final short Sub_Vchat_SetDevStateReq = 79;
        public static final short Sub_Vchat_SetDevStateResp = 80;
        public static final short Sub_Vchat_SetDevStateErr = 81;
        public static final short Sub_Vchat_SetDevStateNotify = 82;
        public static final short Sub_Vchat_SetUserAliasReq = 83;
        public static final short Sub_Vchat_SetUserAliasResp = 84;
        public static final short Sub_Vchat_SetUserAliasErr = 85;
        public static final short Sub_Vchat_SetUserAliasNotify = 86;
        public static final short Sub_Vchat_SetUserPriorityReq = 87;
        public static final short Sub_Vchat_SetUserPriorityResp = 88;
        public static final short Sub_Vchat_SetUserPriorityNotify = 89;
        public static final short Sub_Vchat_SeeUserIpReq = 90;
        public static final short Sub_Vchat_SeeUserIpResp = 91;
        public static final short Sub_Vchat_SeeUserIpErr = 92;
        public static final short Sub_Vchat_ThrowUserReq = 93;
        public static final short Sub_Vchat_ThrowUserResp = 94;
        public static final short Sub_Vchat_ThrowUserNotify = 95;
        public static final short Sub_Vchat_SendUserSealReq = 96;
        public static final short Sub_Vchat_SendUserSealErr = 97;
        public static final short Sub_Vchat_SendUserSealNotify = 98;
        public static final short Sub_Vchat_ForbidUserChatReq = 99;
        public static final short Sub_Vchat_ForbidUserChatNotify = 100;
        public static final short Sub_Vchat_FavoriteVcbReq = 101;
        public static final short Sub_Vchat_FavoriteVcbResp = 102;
        public static final short Sub_Vchat_ChangePubMicStateReq = 103;
        public static final short Sub_Vchat_ChangePubMicStateResp = 104;
        public static final short Sub_Vchat_ChangePubMicStateNotify = 105;
        public static final short Sub_Vchat_UpWaitMicReq = 106;
        public static final short Sub_Vchat_UpWaitMicResp = 107;
        public static final short Sub_Vchat_UpWaitMicErr = 108;
        public static final short Sub_Vchat_ChangeWaitMicIndexReq = 109;
        public static final short Sub_Vchat_ChangeWaitMicIndexResp = 110;
        public static final short Sub_Vchat_ChangeWaitMicIndexNotify = 111;
        public static final short Sub_Vchat_LootUserMicReq = 112;
        public static final short Sub_Vcaht_lootUserMicResp = 113;
        public static final short Sub_Vchat_LootUserMicNotify = 114;
        /**
         * Setter groups from here mostly come as Req and Resp pairs. SetRoomMediaReq at 121 has no
         * Resp, so the pairs shift from odd/even to even/odd after it (122/123, 124/125).
         */
        public static final short Sub_Vchat_SetRoomInfoReq = 115;
        public static final short Sub_Vchat_SetRoomInfoResp = 116;
        public static final short Sub_Vchat_SetRoomOPStatusReq = 117;
        public static final short Sub_Vchat_SetRoomOPStatusResp = 118;
        public static final short Sub_Vchat_SetRoomNoticeReq = 119;
        public static final short Sub_Vchat_SetRoomNoticeResp = 120;
        public static final short Sub_Vchat_SetRoomMediaReq = 121;
        public static final short Sub_Vchat_SetUserProfileReq = 122;
        public static final short Sub_Vchat_SetUserProfileResp = 123;
        public static final short Sub_Vchat_SetUserPwdReq = 124;
        public static final short Sub_Vchat_SetUserPwdResp = 125;
        public static final short Sub_Vchat_SetExecQueryReq = 126;
        public static final short Sub_Vchat_SetExecQueryResp = 127;
        public static final short Sub_Vchat_GetDBInfoReq = 128;
        public static final short Sub_Vchat_GetDBInfoResp = 129;
        public static final short Sub_Vchat_QueryUserAccountReq = 130;
        public static final short Sub_Vchat_QueryUserAccountResp = 131;
        /**
         * MoneyAndPointOp takes four codes, 132 to 135, in the order Req, Resp, Err, Notify.
         */
        public static final short Sub_Vchat_MoneyAndPointOpReq = 132;
        public static final short Sub_Vchat_MoneyAndPointOpResp = 133;
        public static final short Sub_Vchat_MoneyAndPointOpErr = 134;
        public static final short Sub_Vchat_MoneyAndPointOpNotify = 135;
        public static final short Sub_Vchat_SetWatMicMaxNumLimitReq = 136;
        public static final short Sub_Vchat_SetWatMicMaxNumLimitErr = 137;
        public static final short Sub_Vchat_SetWatMicMaxNumLimitNotify = 138;
        public static final short Sub_Vchat_SetForbidInviteUpMicReq = 139;
        public static final short Sub_Vchat_SetForbidInviteUpMicResp = 140;
        public static final short Sub_Vchat_SetForbidInviteUpMicNotify = 141;
        public static final short Sub_Vchat_GetSiegeInfoReq = 142;
        public static final short Sub_Vchat_SiegeInfoNotify = 143;
        public static final short Sub_Vchat_QueryVcbExistReq = 144;
        public static final short Sub_Vchat_QueryVcbExistResp = 145;
        public static final short Sub_Vchat_QueryUserExistReq = 146;
        public static final short Sub_Vchat_QueryUserExistResp = 147;
        public static final short Sub_Vchat_OpenChestReq = 148;
        public static final short Sub_Vchat_OpenChestResp = 149;
        /**
         * 150 and 151 are lone notifications. From 152 to 163 the codes are strict Req/Resp pairs,
         * with Req even and Resp odd.
         */
        public static final short Sub_Vchat_CurMobZhuboNotify = 150;
        public static final short Sub_Vchat_UserCaifuCostLevelNotify = 151;
        public static final short Sub_Vchat_GetUserNetworkTypeReq = 152;
        public static final short Sub_Vchat_GetUserNetworkTypeResp = 153;
        public static final short Sub_Vchat_SetUserNetworkTypeReq = 154;
        public static final short Sub_Vchat_SetUserNetworkTypeResp = 155;
        public static final short Sub_Vchat_GetUserVideoSmoothReq = 156;
        public static final short Sub_Vchat_GetUserVideoSmoothResp = 157;
        public static final short Sub_Vchat_SetUserVideoSmoothReq = 158;
        public static final short Sub_Vchat_SetUserVideoSmoothResp = 159;
        public static final short Sub_Vchat_SetUserMoreInfoReq = 160;
        public static final short Sub_Vchat_SetUserMoreInfoResp = 161;
        public static final short Sub_Vchat_QueryUserMoreInfoReq = 162;
        public static final short Sub_Vchat_QueryUserMoreInfoResp = 163;
        public static final short Sub_Vchat_QuanxianId2ListResp = 164;
        public static final short Sub_Vchat_QuanxianAction2ListBegin = 165;
        public static final short Sub_Vchat_QuanxianAction2ListResp = 166;
        public static final short Sub_Vchat_QuanxianAction2ListFinished = 167;
        /**
         * The three reserve groups are triples of req, resp and noty, so reserveN_req = 168 + 3 ×
         * (N − 1). For N = 3 this gives 174, matching the declaration.
         */
        public static final short Sub_Vchat_MessageReq_reserve1_req = 168;
        public static final short Sub_Vchat_MessageReq_reserve1_resp = 169;
        public static final short Sub_Vchat_MessageReq_reserve1_noty = 170;
        public static final short Sub_Vchat_MessageReq_reserve2_req = 171;
        public static final short Sub_Vchat_MessageReq_reserve2_resp = 172;
        public static final short Sub_Vchat_MessageReq_reserve2_noty = 173;
        public static final short Sub_Vchat_MessageReq_reserve3_req = 174;
        public static final short Sub_Vchat_MessageReq_reserve3_resp = 175;
        public static final short Sub_Vchat_MessageReq_reserve3_noty = 176;
        /**
         * Codes 177 to 180 are single codes with no pairing.
         */
        public static final short Sub_Vchat_GateCloseObjectReq = 177;
        public static final short Sub_Vchat_CloseRoomNotify = 178;
        public static final short Sub_Vchat_DoNotReachRoomServer = 179;
        public static final short Sub_Vchat_RoomGatePing = 180;
        /**
         * The _v2 room-info codes (181 to 183) are separate from SetRoomInfoReq 115 and
         * SetRoomInfoResp 116 above. Both sets are defined, and neither replaces the other in this
         * class.
         */
        public static final short Sub_Vchat_SetRoomInfoReq_v2 = 181;
        public static final short Sub_Vchat_SetRoomInfoResp_v2 = 182;
        public static final short Sub_Vchat_SetRoomInfoNoty_v2 = 183;
        public static final short Sub_Vchat_QueryRoomGateAddrReq = 184;
        public static final short Sub_Vchat_QueryRoomGateAddrResp = 185;
        public static final short Sub_Vchat_SetUserHideStateReq = 186;
        public static final short Sub_Vchat_SetUserHideStateResp = 187;
        public static final short Sub_Vchat_SetUserHideStateNoty = 188;
        public static final short Sub_Vchat_UserAddChestNumNoty = 189;
        public static final short Sub_Vchat_AddClosedFriendReq = 190;
        public static final short Sub_Vchat_AddClosedFriendResp = 191;
        public static final short Sub_Vchat_AddClosedFriendNoty = 192;
        /**
         * logonReq2 (193) sits by itself between the AddClosedFriend and AdKeyWordOperate triples.
         */
        public static final short Sub_Vchat_logonReq2 = 193;
        public static final short Sub_Vchat_AdKeyWordOperateReq = 194;
        public static final short Sub_Vchat_AdKeyWordOperateResp = 195;
        public static final short Sub_Vchat_AdKeyWordOperateNoty = 196;
        /**
         * The teacher codes from 197 to 203 are Req/Resp pairs, with one lone notification at 201.
         */
        public static final short Sub_Vchat_TeacherScoreReq = 197;
        public static final short Sub_Vchat_TeacherScoreResp = 198;
        public static final short Sub_Vchat_TeacherScoreRecordReq = 199;
        public static final short Sub_Vchat_TeacherScoreRecordResp = 200;
        public static final short Sub_Vchat_RoborTeacherIdNoty = 201;
        public static final short Sub_Vchat_TeacherGiftListReq = 202;
        public static final short Sub_Vchat_TeacherGiftListResp = 203;
        /**
         * After 203 the numbering jumps. 204 to 207 and 210 to 212 are not assigned anywhere in
         * this class.
         */
        public static final short Sub_Vchat_ReportMediaGateReq = 208;
        public static final short Sub_Vchat_ReportMediaGateResp = 209;
        /**
         * Codes 213 to 219 are consecutive but mix a request, notifications and one Req/Resp pair.
         */
        public static final short Sub_Vchat_RoomUserExceptExitReq = 213;
        public static final short Sub_Vchat_UserScoreNotify = 214;
        public static final short Sub_Vchat_UserScoreListNotify = 215;
        public static final short Sub_Vchat_RoomAndSubRoomId_Noty = 216;
        public static final short Sub_Vchat_TeacherAvarageScore_Noty = 217;
        public static final short Sub_Vchat_UserExitMessage_Req = 218;
        public static final short Sub_Vchat_UserExitMessage_Resp = 219;
        /**
         * This block holds 311 to 323, but it starts in the order 314, 313, 311, 312 before
         * continuing upward from 315.
         */
        public static final short Sub_Vchat_SysBroadInfo = 314;
        public static final short Sub_Vchat_AlarmReport = 313;
        public static final short Sub_Vchat_GetSecureInfoReq = 311;
        public static final short Sub_Vchat_GetSecureInfoResp = 312;
        public static final short Sub_Vchat_MgrRefreshListReq = 315;
        public static final short Sub_Vchat_MgrRefreshListNotify = 316;
        public static final short Sub_Vchat_MgrRelieveBlackDBReq = 317;
        public static final short Sub_Vchat_MgrRelieveBlackDBNoty = 318;
        public static final short Sub_Vchat_SysBroadCastInfo = 319;
        public static final short Sub_Vchat_StartRecordOnlineTime = 320;
        public static final short Sub_Vchat_RefreshOnlineTimeReq = 321;
        public static final short Sub_Vchat_RefreshOnlineTimeNoty = 322;
        public static final short Sub_Vchat_RoomUserExceptExitNoty = 323;
        /**
         * 1002 comes right after 323. 1000 and 1001 are declared after 1007, so the 1000 to 1007
         * block is complete but out of order.
         */
        public static final short Sub_Vchat_logonReq3 = 1002;
        public static final short Sub_Vchat_ResetConnInfo_Client = 1003;
        public static final short Sub_Vchat_logonReq4 = 1004;
        public static final short Sub_Vchat_logonReq5 = 1005;
        public static final short Sub_Vchat_logonErr2 = 1006;
        public static final short Sub_Vchat_logonSuccess2 = 1007;
        public static final short Sub_Vchat_HitGoldEgg_FROMWEB_Noty = 1000;
        public static final short Sub_Vchat_HitGoldEgg_ToClient_Noty = 1001;
        /**
         * The 10000 block starts with 10001, 10002, 10000 and 10003, then jumps to 10030 to 10036
         * and back to 10029. The values 10004 to 10028 are declared at the end of the class.
         */
        public static final short Sub_Vchat_HallMessageUnreadReq = 10001;
        public static final short Sub_Vchat_HallMessageUnreadRes = 10002;
        public static final short Sub_Vchat_HallMessageNotify = 10000;
        public static final short Sub_Vchat_HallMessageReq = 10003;
        /**
         * The _Mobile codes have no fixed offset from their counterparts: HallInteractRes 10005
         * becomes 10030 (+25), while HallAnswerRes 10008 becomes 10031 (+23).
         */
        public static final short Sub_Vchat_HallInteractRes_Mobile = 10030;
        public static final short Sub_Vchat_HallAnswerRes_Mobile = 10031;
        public static final short Sub_Vchat_HallViewShowRes_Mobile = 10032;
        public static final short Sub_Vchat_HallTeacherFansRes_Mobile = 10033;
        public static final short Sub_Vchat_HallInterestRes_Mobile = 10034;
        public static final short Sub_Vchat_HallUnInterestRes_Mobile = 10035;
        public static final short Sub_Vchat_TextLivePointListRes_Mobile = 10036;
        public static final short Sub_Vchat_HallMessageReq_Mobile = 10029;
        /**
         * 10104 is declared before 10100 to 10103, which appear further down, separated by blank
         * lines.
         */
        public static final short Sub_Vchat_TextUserRoomJoinNoty = 10104;
        public static final short Sub_Vchat_TextRoomTeacherReq = 10105;
        public static final short Sub_Vchat_TextRoomTeacherNotify = 10106;
        public static final short Sub_Vchat_TextRoomLiveListReq = 10107;
        public static final short Sub_Vchat_TextRoomLiveListBegin = 10108;
        public static final short Sub_Vchat_TextRoomLiveListNotify = 10109;
        public static final short Sub_Vchat_TextRoomLiveListEnd = 10110;
        public static final short Sub_Vchat_TextRoomLivePointBegin = 10111;
        public static final short Sub_Vchat_TextRoomLivePointNotify = 10112;
        public static final short Sub_Vchat_TextRoomLivePointEnd = 10113;
        public static final short Sub_Vchat_TextRoomForecastBegin = 10114;
        public static final short Sub_Vchat_TextRoomForecastNotify = 10115;
        public static final short Sub_Vchat_TextRoomForecastEnd = 10116;
        /**
         * From 10117 to 10128 the codes are Req/Res pairs with Req odd and Res = Req + 1. For
         * example, ZanFor is 10123 and 10124.
         */
        public static final short Sub_Vchat_TextRoomLiveMessageReq = 10117;
        public static final short Sub_Vchat_TextRoomLiveMessageRes = 10118;
        public static final short Sub_Vchat_TextRoomInterestForReq = 10119;
        public static final short Sub_Vchat_TextRoomInterestForRes = 10120;
        public static final short Sub_Vchat_TextRoomQuestionReq = 10121;
        public static final short Sub_Vchat_TextRoomQuestionRes = 10122;
        public static final short Sub_Vchat_TextRoomZanForReq = 10123;
        public static final short Sub_Vchat_TextRoomZanForRes = 10124;
        public static final short Sub_Vchat_TextRoomLiveChatReq = 10125;
        public static final short Sub_Vchat_TextRoomLiveChatRes = 10126;
        public static final short Sub_Vchat_TextLiveChatReplyReq = 10127;
        public static final short Sub_Vchat_TextLiveChatReplyRes = 10128;
        /**
         * Here a request (10129) is followed by a Begin, Res, End triple (10130 to 10132), and the
         * list-show request at 10133 is followed by 10134 to 10136.
         */
        public static final short Sub_Vchat_TextRoomLiveViewReq = 10129;
        public static final short Sub_Vchat_TextRoomViewGroupBegin = 10130;
        public static final short Sub_Vchat_TextRoomViewGroupRes = 10131;
        public static final short Sub_Vchat_TextRoomViewGroupEnd = 10132;
        public static final short Sub_Vchat_TextRoomViewListShowReq = 10133;
        public static final short Sub_Vchat_TextRoomLiveViewBegin = 10134;
        public static final short Sub_Vchat_TextRoomLiveViewRes = 10135;
        public static final short Sub_Vchat_TextRoomLiveViewEnd = 10136;
        public static final short Sub_Vchat_TextRoomLiveViewDetailReq = 10137;
        /**
         * These codes interleave: ViewInfoBegin 10138, LiveViewDetailRes 10139, ViewInfoRes 10140,
         * ViewInfoEnd 10141. A Begin code and its End code are therefore not always within two of
         * each other.
         */
        public static final short Sub_Vchat_TextRoomViewInfoBegin = 10138;
        public static final short Sub_Vchat_TextRoomLiveViewDetailRes = 10139;
        public static final short Sub_Vchat_TextRoomViewInfoRes = 10140;
        public static final short Sub_Vchat_TextRoomViewInfoEnd = 10141;
        public static final short Sub_Vchat_TextRoomViewTypeReq = 10142;
        public static final short Sub_Vchat_TextRoomViewTypeRes = 10143;
        public static final short Sub_Vchat_TextRoomViewMessageReq = 10144;
        public static final short Sub_Vchat_TextRoomViewMessageRes = 10145;
        public static final short Sub_Vchat_TextRoomViewDeleteReq = 10146;
        public static final short Sub_Vchat_TextRoomViewDeleteRes = 10147;
        public static final short Sub_Vchat_TextRoomViewCommentReq = 10148;
        public static final short Sub_Vchat_TextRoomViewCommentRes = 10149;
        public static final short Sub_Vchat_TextLiveViewZanForReq = 10150;
        public static final short Sub_Vchat_TextLiveViewZanForRes = 10151;
        public static final short Sub_Vchat_TextLiveViewFlowerReq = 10152;
        public static final short Sub_Vchat_TextLiveViewFlowerRes = 10153;
        /**
         * The history list (10154 to 10157) and the daily history (10158 to 10161) each take four
         * codes: Req, Begin, Res, End.
         */
        public static final short Sub_Vchat_TextLiveHistoryListReq = 10154;
        public static final short Sub_Vchat_TextLiveHistoryListBegin = 10155;
        public static final short Sub_Vchat_TextLiveHistoryListRes = 10156;
        public static final short Sub_Vchat_TextLiveHistoryListEnd = 10157;
        public static final short Sub_Vchat_TextLiveHistoryDaylyReq = 10158;
        public static final short Sub_Vchat_TextLiveHistoryDaylyBegin = 10159;
        public static final short Sub_Vchat_TextLiveHistoryDaylyRes = 10160;
        public static final short Sub_Vchat_TextLiveHistoryDaylyEnd = 10161;
        public static final short Sub_Vchat_TextLiveUserExitReq = 10162;
        public static final short Sub_Vchat_TextLiveUserExitRes = 10163;
        /**
         * The _Mobile text-room codes run from 10164 to 10177 as Req/Res pairs, except that the
         * forecast and live point results take two lone values.
         */
        public static final short Sub_Vchat_TextRoomViewListReq_Mobile = 10164;
        public static final short Sub_Vchat_TextRoomViewRes_Mobile = 10165;
        public static final short Sub_Vchat_TextRoomLiveListReq_Mobile = 10166;
        public static final short Sub_Vchat_TextRoomLiveListRes_Mobile = 10167;
        /**
         * 10169 is declared before 10168. Both values are used once, so the swapped order does not
         * create a duplicate.
         */
        public static final short Sub_Vchat_TextRoomForecastRes_Mobile = 10169;
        public static final short Sub_Vchat_TextRoomLivePointRes_Mobile = 10168;
        public static final short Sub_Vchat_TextRoomLiveViewReq_Mobile = 10170;
        public static final short Sub_Vchat_TextRoomViewGroupRes_Mobile = 10171;
        public static final short Sub_Vchat_TextRoomLiveViewDetailReq_Mobile = 10172;
        public static final short Sub_Vchat_TextRoomViewInfoRes_Mobile = 10173;
        public static final short Sub_Vchat_TextLiveHistoryListReq_Mobile = 10174;
        public static final short Sub_Vchat_TextLiveHistoryListRes_Mobile = 10175;
        public static final short Sub_Vchat_TextLiveHistoryDaylyReq_Mobile = 10176;
        public static final short Sub_Vchat_TextLiveHistoryDaylyRes_Mobile = 10177;
        /**
         * 10179 is the highest code in SubCmd. It leaves 22588 values of headroom below the short
         * maximum (32767 − 10179). A literal above 32767 would not compile here without a cast.
         */
        public static final short Sub_Vchat_TextRoomViewPHPReq = 10178;
        public static final short Sub_Vchat_TextRoomViewPHPRes = 10179;
        /**
         * The first values of the 10100 block are declared here, after the rest of that block,
         * which starts at 10104 above.
         */
        public static final short Sub_Vchat_TextRoomJoinReq = 10100;
        public static final short Sub_Vchat_TextRoomJoinErr = 10101;
        public static final short Sub_Vchat_TextRoomJoinRes = 10102;

        public static final short Sub_Vchat_TextTeacherRoomJoinNoty = 10103;

        /**
         * These triples are spaced evenly: Begin = 10004 + 3k. For HallInterest (k = 4) this gives
         * 10016, and Res and End follow at Begin + 1 and Begin + 2. The last triple,
         * TextLivePointList at k = 6, ends at 10024.
         */
        public static final short Sub_Vchat_HallInteractBegin = 10004;
        public static final short Sub_Vchat_HallInteractRes = 10005;
        public static final short Sub_Vchat_HallInteractEnd = 10006;
        public static final short Sub_Vchat_HallAnswerBegin = 10007;
        public static final short Sub_Vchat_HallAnswerRes = 10008;
        public static final short Sub_Vchat_HallAnswerEnd = 10009;
        public static final short Sub_Vchat_HallViewShowBegin = 10010;
        public static final short Sub_Vchat_HallViewShowRes = 10011;
        public static final short Sub_Vchat_HallViewShowEnd = 10012;
        public static final short Sub_Vchat_HallTeacherFansBegin = 10013;
        public static final short Sub_Vchat_HallTeacherFansRes = 10014;
        public static final short Sub_Vchat_HallTeacherFansEnd = 10015;
        public static final short Sub_Vchat_HallInterestBegin = 10016;
        public static final short Sub_Vchat_HallInterestRes = 10017;
        public static final short Sub_Vchat_HallInterestEnd = 10018;
        public static final short Sub_Vchat_HallUnInterestBegin = 10019;
        public static final short Sub_Vchat_HallUnInterestRes = 10020;
        public static final short Sub_Vchat_HallUnInterestEnd = 10021;
        public static final short Sub_Vchat_TextLivePointListBegin = 10022;
        public static final short Sub_Vchat_TextLivePointListRes = 10023;
        public static final short Sub_Vchat_TextLivePointListEnd = 10024;
        /**
         * The two Req/Res pairs at 10025 to 10028 fill the gap up to HallMessageReq_Mobile at
         * 10029. This completes the 10000 to 10036 range with no gaps.
         */
        public static final short Sub_Vchat_HallViewAnswerReq = 10025;
        public static final short Sub_Vchat_HallViewAnswerRes = 10026;
        public static final short Sub_Vchat_HallInterestForReq = 10027;
        public static final short Sub_Vchat_HallInterestForRes = 10028;

    }
}
