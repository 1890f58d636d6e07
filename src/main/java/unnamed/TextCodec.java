/*
 * Decodes reader text from bytes and converts strings to and from UTF-16LE. decodeText reads
 * UTF-16LE after an FF FE mark. Otherwise it tries the platform's GB2312 charset, then
 * decodeCustom, then the default charset. decodeCustom maps two-byte codes through a table that
 * loadTable must fill first. encodeUtf16Le and decodeUtf16Le store each char as its low byte then
 * its high byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文本编码/解码相关工具
 * 这里主要用于阅读
 */
public final class TextCodec {
	// GB2312 编码表
	private static byte[] data = new byte[15228];

	/**
	 * 加载GB2312编码表
	 * @param in 编码表数据流
	 */
	public static final void loadTable(InputStream in) {
        try {
			// Reads until the table is full. A missing or short table is dropped, so decodeCustom
			// throws and decodeText falls back to the default charset.
			new DataInputStream(in).readFully(data);
			in.close();
		}catch(Exception ef){data=null;}        
	}

	/**
	 * 自行解码一段GB2312字符流
	 * @param src 原字符流
	 * @return 解码后的字符串
	 * @throws UnsupportedEncodingException
	 */
	private static String decodeCustom(byte[] src) throws UnsupportedEncodingException {
		int p,pColumn,pRow;
		int code,codeLow;
		int value;

		/** 输出缓冲区 */
		byte buffer[]=new byte[src.length+src.length/2+3];
		int j=0;

		for(p=0;p<src.length;) {
			// A non-negative byte is taken as one character and written through the UTF-8 block
			// below as a single byte.
			if (src[p]>=0) {
				value=src[p];
				p++;
				{
					if (value<128) buffer[j++]=(byte)value;
					else if (value>=128 && value<=0x7FF) {
						buffer[j++]=(byte)(0xC0|(value>>6));
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收3个字节
					else if (value>=0x800 && value<=0xFFFF) {
						buffer[j++]=(byte)(0xe0|(value>>12));
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收4个字节
					else if (value>=0x10000 && value<=0x1FFFFF) {
						buffer[j++]=(byte)(0x1E|(value>>18));
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收5个字节
					else if (value>=0x200000 && value<=0x3FFFFFF) {
						buffer[j++]=(byte)(0x3E|(value>>24));
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收6个字节
					else if (value>=0x4000000 && value<=0x7FFFFFFF) {
						buffer[j++]=(byte)(0x7E|(value>>30));
						buffer[j++]=(byte)(((value>>24)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
				}

				continue;
			}
			// A negative byte starts a two-byte code; adding 256 maps a negative byte to 128..255.
			code = 256 + src[p++];
			codeLow = 256 + src[p++];

			// Rows and columns count from 0 at 0xA1. For example, bytes B0 A1 give code 176, zRow
			// 15 and zCol 0.
			int zRow = code - 0xA0 - 1;
			int zCol = codeLow - 0xA0 - 1;
			// Rows 0 to 8 index the table directly and rows 9 to 14 yield a zero character. Rows
			// from 15 move down six, so row 15 becomes table row 9.
			if (zRow < 16-7) {
				pRow = zRow;
				pColumn = zCol;
			}
			else if (zRow <= 14){ // 空白区，输出0
				value = 0;
				{
					if (value<128) buffer[j++]=(byte)value;
					else if (value>=128 && value<=0x7FF) {
						buffer[j++]=(byte)(0xC0|(value>>6));
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收3个字节
					else if (value>=0x800 && value<=0xFFFF) {
						buffer[j++]=(byte)(0xe0|(value>>12));
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收4个字节
					else if (value>=0x10000 && value<=0x1FFFFF) {
						buffer[j++]=(byte)(0x1E|(value>>18));
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收5个字节
					else if (value>=0x200000 && value<=0x3FFFFFF) {
						buffer[j++]=(byte)(0x3E|(value>>24));
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收6个字节
					else if (value>=0x4000000 && value<=0x7FFFFFFF) {
						buffer[j++]=(byte)(0x7E|(value>>30));
						buffer[j++]=(byte)(((value>>24)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
				}
				continue;
			}
			else{ // 其余区段，表中跳过空白区的6行
				pRow = zRow - 6;
				pColumn = zCol;
			}

			// Each table entry is two bytes, high byte first, at index (row*94+column)*2; the B0
			// A1 example reads bytes 1692 and 1693.
			value =(data[(pRow * 94 + pColumn) << 1] & 0xFF) << 8
						| (data[((pRow * 94 + pColumn) << 1) + 1] & 0xFF);
			
			{
					// Writes value as UTF-8; for example, 0x4E00 falls in the three-byte range and
					// becomes E4 B8 80.
					if (value<128) buffer[j++]=(byte)value;
					else if (value>=128 && value<=0x7FF) {
						buffer[j++]=(byte)(0xC0|(value>>6));
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收3个字节
					else if (value>=0x800 && value<=0xFFFF) {
						buffer[j++]=(byte)(0xe0|(value>>12));
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收4个字节
					else if (value>=0x10000 && value<=0x1FFFFF) {
						buffer[j++]=(byte)(0x1E|(value>>18));
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收5个字节
					else if (value>=0x200000 && value<=0x3FFFFFF) {
						buffer[j++]=(byte)(0x3E|(value>>24));
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
					//连续接收6个字节
					else if (value>=0x4000000 && value<=0x7FFFFFFF) {
						buffer[j++]=(byte)(0x7E|(value>>30));
						buffer[j++]=(byte)(((value>>24)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>18)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>12)&0x3f)|0x80);
						buffer[j++]=(byte)(((value>>6)&0x3f)|0x80);
						buffer[j++]=(byte)((value&0x3f)|0x80);
					}
			}
		}
		// The bytes built above are UTF-8, so the string is made with that charset.
		return new String(buffer,0,j,"UTF-8");
	}
	
	/**
	 * 返回字节的无符号数
	 * @param bx 字节
	 * @return 0~255
	 */
	private static int toUnsigned(byte bx) {
		// For example, -1 becomes 255.
		if (bx<0) return 256+bx;
		return bx;
	}

	/**
	 * 从字节解析出字符串，支持编码：UTF-16LE（带Unicode头）、GB2312
	 * @param src 原字节
	 * @return 解析出的字符串
	 */
	public static String decodeText( byte[] src ) {
		String r;
		
		//判断：UTF-16LE
		if (src[0]==(byte)0xFF && src[1]==(byte)0xFE) {
			System.out.println("WARNING:UTF-8");
			
			int p,value;
			StringBuffer sb=new StringBuffer("");
			// Reads little-endian pairs after the two-byte mark; a lone last byte is left out.
			for(p=2;p+1<src.length;) {
				value = toUnsigned(src[p++]);
				value+= (toUnsigned(src[p++])<<8);
				
				sb.append((char)value);
			}
			
			return sb.toString();
		}
		
		try{
			// decodeCustom runs only when the platform rejects the GB2312 name. If it throws too,
			// for instance when no table was loaded, the default charset is used.
			r= new String( src,"GB2312");
		}catch(Exception e){
			try{
				r= decodeCustom( src);
			}catch(Exception ex){
				r= new String( src);
			}
		}
		return r;
	}

	/**
	 * 从字节解析出字符串，编码：UTF-16LE
	 * @param src 原字节
	 * @return 解析出的字符串
	 */
	public static String decodeUtf16Le(byte[] src) {
		int p,value;
		StringBuffer sb=new StringBuffer("");
		// No byte-order mark is expected; each pair is low byte then high byte, the inverse of
		// encodeUtf16Le.
		for(p=0;p<src.length;) {
			value = toUnsigned(src[p++]);
			value+= (toUnsigned(src[p++])<<8);
			
			sb.append((char)value);
		}
		
		return sb.toString();
	}

	/**
	 * 将字符串编码成字节，编码：UTF-16LE
	 * @param str 字符串
	 * @return 编码后的字节
	 */
	public static byte[] encodeUtf16Le(String str) {
		int len=str.length();
		int value;
		// Two bytes per char; for example, "ab" gives the four bytes 61 00 62 00.
		byte buffer[]=new byte[len<<1];
		{
			int j=0;
			for(int i=0;i<len;i++) {
				value=str.charAt(i);
				
				buffer[j++]=(byte)value;
				buffer[j++]=(byte)(value>>8);
			}
		}
		return buffer;
	}
	
	
}
