/*
 * Reads bytes from an in-memory array that append can extend, dropping the already-read prefix
 * once more than 65536 bytes are consumed.
 */
package crypto;

import java.io.InputStream;

final class GrowableByteStream extends InputStream {
	int pos;
	byte[]buf;
	public final void append(byte[]in,int lx){
		// When the bytes would not fit, buf grows to exactly pos+lx with the old contents kept,
		// and the copy then starts at pos.
		if (pos+lx>buf.length) {
			byte[]by=new byte[buf.length];
			System.arraycopy(buf,0,by,0,buf.length);
			buf = new byte[pos+lx];
			System.arraycopy(by,0,buf,0,by.length);
		}
		System.arraycopy(in,0,buf,pos,lx);
	}
	@Override
	public final int read() {
		if (pos>65536) {
			byte[]by = new byte[buf.length-pos];
			System.arraycopy(buf,pos,by,0,buf.length-pos);
			buf = by;
			pos=0;
		}
		return (pos<buf.length)?buf[pos++]&0xff:-1;
	}
	@Override
	public final int read(byte[]dat){
		return read(dat,0,dat.length);
	}
	@Override
	public final int read(byte[]o,int ofs,int len){
		int flag=0;
		// Reads byte by byte; a null array just skips bytes, and at the end of data the count
		// returned is 0, not -1.
		for (;flag<len;flag++)
		{
			int x=read();
			if (x==-1)break;
			if (o!=null)o[ofs+flag]=(byte)x;
	        }
		return flag;
	}
	public GrowableByteStream(byte[]inputData){
		buf = inputData;
	}
	{buf=null;pos=0;}
}
