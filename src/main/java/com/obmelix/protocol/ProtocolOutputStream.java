/*
 * Serializes protocol messages into a fixed-size byte array, writing every multi-byte value least
 * significant byte first and advancing a single offset cursor. writeMessage reads a message's
 * public fields by reflection, in the order Util.getFields returns them. It sends each field to
 * the primitive or array writer according to the first character of its type name. The buffer
 * never grows, so writing past its end throws ArrayIndexOutOfBoundsException. Callers send the
 * bytes with flushToStream, which rewinds the cursor, or with writeToStream, which keeps them so
 * they can be resent.
 */
package com.obmelix.protocol;

import java.io.OutputStream;
import java.lang.reflect.Field;

public class ProtocolOutputStream {
	byte[] data;
	int offset;
	int length;
	
	public ProtocolOutputStream(int cap){ 
		data = new byte[cap];
		offset = 0;
		length = 0;
	}
	/**
	 * Writes into an array the caller supplies, starting at the given offset, instead of
	 * allocating a new one.
	 */
	public ProtocolOutputStream(byte[] data,int offset){
		this.data = data;
		this.offset = offset;
	}
	
	public void writeByte(byte v){
		data[offset++] = v;
	}
	
	/**
	 * Only the low 8 bits of the char are written, so a char above 0xFF loses its high byte.
	 */
	public void writeChar(char v){
		data[offset++] = (byte) (v& 0xFF);
	}
	
	public void writeShort(short v){
		data[offset++] = (byte) (v& 0xFF);
		data[offset++] = (byte) ((v >>> 8)& 0xFF); 
	}
 

	/**
	 * Least significant byte first: 0x01020304 is written as 04 03 02 01.
	 */
	public void writeInt(int v) {
		data[offset++] = (byte) (v& 0xFF);
		data[offset++] = (byte) ((v >>> 8)& 0xFF);
		data[offset++] = (byte) ((v >>> 16)& 0xFF);
		data[offset++] = (byte) ((v >>> 24)& 0xFF);
	}
 

	public void writeLong(long v){
		data[offset++] = (byte) (v& 0xFF);
		data[offset++] = (byte) ((v >>> 8)& 0xFF); 
		data[offset++] = (byte) ((v >>> 16)& 0xFF);  
		data[offset++] = (byte) ((v >>> 24)& 0xFF);  
		data[offset++] = (byte) ((v >>> 32)& 0xFF);  
		data[offset++] = (byte) ((v >>> 40)& 0xFF);  
		data[offset++] = (byte) ((v >>> 48)& 0xFF); 
		data[offset++] = (byte) ((v >>> 56)& 0xFF); 
	}
	
	private void writePrimitive(Message cmd,Field f,char type) throws Exception{
		switch(type){
		case 'c':
			writeChar(f.getChar(cmd));
			break;
		case 'b':
			writeByte(f.getByte(cmd));
			break;
		case 'i':
			writeInt(f.getInt(cmd));
			break;
		case 's':
			writeShort(f.getShort(cmd));
			break;
		case 'l':
			writeLong(f.getLong(cmd));
			break;
		}
		System.out.println("write: " + cmd.getClass().getName() + ":" + f.getName() + " = " + f.get(cmd).toString());
	}
	
	private void writeArray(Message cmd,Field f,char eleType) throws Exception{
		switch(eleType){
		case 'i':
			int[] ints = (int[]) f.get(cmd);
			for(int i:ints){writeInt(i);}
			break;
		case 'b':
			byte[] bytes = (byte[]) f.get(cmd);
			if( bytes != null){
				for(byte b:bytes){writeByte(b);}
			}
			System.out.println("write: " + cmd.getClass().getName() + ":" + f.getName() + " = " + Util.toString(bytes));
			break;
		}
		
	}
	
	public void writeMessage(Message cmd){
		 
		try{
			Class cls = cmd.getClass();
			String[] fields = Util.getFields(cls);
			for(String fname:fields){
				Field f = cls.getField(fname);
				// The JVM type name picks the writer: "int" gives 'i' and "long" gives 'l', while
				// an array such as "[I" gives '[', with its element letter at index 1.
				char type = f.getType().getName().charAt(0);
				char eleType;
				switch(type){
				case '[':
					eleType = Character.toLowerCase(f.getType().getName().charAt(1));
					writeArray(cmd,f,eleType);
					break;
				default:
					writePrimitive(cmd,f,type);
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void clear(){
		offset = 0;
	}
	public void flushToStream(OutputStream out) throws Exception{
		out.write(data,0,offset);
		out.flush();
		offset = 0;
	}
	/**
	 * Unlike flushToStream, this leaves the offset in place, so the same bytes can be written
	 * again later.
	 */
	public void writeToStream(OutputStream out) throws Exception{
		out.write(data,0,offset); 
		out.flush();
	}
	public int size(){
		return offset;
	}
}
