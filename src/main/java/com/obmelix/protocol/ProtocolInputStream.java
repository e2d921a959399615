/*
 * Decodes little-endian binary data into objects by reflection. Every read consumes bytes at the
 * shared offset and advances it. readMessage walks the names from Util.getFields, reading
 * primitives directly, filling preallocated arrays, and recursing into a fresh instance for other
 * field types.
 */
package com.obmelix.protocol;

import java.lang.reflect.Field;

public class ProtocolInputStream{
	byte[] data;
	int offset , length;
	
	public ProtocolInputStream(byte[] data, int offset, int length) {
		super();
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
	public void init(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
	public byte readByte(){
		return (byte)(data[offset++] & 0xff);
	}
	public char readChar(){
		return (char)(data[offset++] & 0xff);
	}
	public short readShort(){
		// Little-endian: bytes 0x34, 0x12 give 0x1234.
		short a = (short) ((data[offset + 0] & 0xFF) + (data[offset + 1] << 8));
		offset += 2;
		return a;
	}
	public int readInt(){
		int a = ((data[offset + 0] & 0xFF) << 0) +
				((data[offset + 1] & 0xFF) << 8) +
				((data[offset + 2] & 0xFF) << 16) +
				((data[offset + 3] & 0xFF) << 24);
		offset += 4;
		return a;
	}
	public long readLong(){
		// From the fourth byte up, terms are widened to long before shifting so high bits survive.
		long a = ((data[offset + 0] & 0xFF) << 0) +
				((data[offset + 1] & 0xFF) << 8) +
				((data[offset + 2] & 0xFF) << 16) +
				((long)(data[offset + 3] & 0xFF) << 24) +
				((long)(data[offset + 4] & 0xFF) << 32) +
				((long)(data[offset + 5] & 0xFF) << 40) +
				((long)(data[offset + 6] & 0xFF) << 48) +
				((long)(data[offset + 7]) << 56);
		offset += 8;
		return a;
		
	}
	
	public byte[] readBytes(int readLength){
		byte[] ret = new byte[readLength];
		System.arraycopy(data, offset, ret, 0, readLength);
		offset += readLength;
		return ret;
	}
	public void fillBytes(int readLength, byte[] in , int off){
		System.arraycopy(data, offset, in, off, readLength);
		offset += readLength;
	}
	
	public void skip(int i) {
		offset +=i;
	}
	
	/**
	 * Keys on the type name's first letter, e.g. 'int' gives 'i'.
	 */
	private void readPrimitive(Object cmd,Field field, char type)throws Exception{
		switch(type){
		case 'b':field.setByte(cmd,readByte());break;
		case 'c':field.setChar(cmd,readChar());break;
		case 'i':field.setInt(cmd,readInt());break;
		case 'l':field.setLong(cmd,readLong());break;
		case 's':field.setShort(cmd,readShort());break;
		}
	}
	private void readArray(Object cmd,Field field, char eleType)throws Exception{
		switch(eleType){
		// Arrays are filled in place; the existing length sets how many elements are read, and a
		// null byte array consumes nothing.
		case 'B':
			
			byte[] bytes = (byte[]) field.get(cmd);
			if(bytes != null){
				int n = bytes.length;
				for(int i = 0;i < n;i++)
					bytes[i] = readByte();
			}
			break;
		case 'I':
			int[] ints = (int[]) field.get(cmd);
			int n = ints.length;
			for(int i = 0;i < n;i++)
				ints[i] = readInt();
			break;
		}
	}
	
	
	public Object readMessage(Class cmdType){
		Object result;
		try{
			// Needs an accessible no-argument constructor; failures print the trace and return
			// null.
			result = cmdType.newInstance();
			readMessage(result);
		}catch(Exception ex){
			ex.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public void readMessage(Object cmd){
		try{
			Class cls = cmd.getClass();
			// This order defines the wire layout.
			String fs[] = Util.getFields(cls);
			for(String fname:fs){
			
				Field field = cls.getField(fname);
				Class type = field.getType();
				if(type.isPrimitive()){
					readPrimitive(cmd,field,type.getName().charAt(0));
				}else if(type.isArray()){
					// Array class names look like '[B', so the second character is the element
					// type.
					readArray(cmd,field,type.getName().charAt(1));
				}else{
					field.set(cmd,readMessage(type));
				}
			}
		}catch(Exception ex){
			// Decoding stops partway, leaving earlier fields set and the offset advanced.
			ex.printStackTrace();
		}
	}
}
