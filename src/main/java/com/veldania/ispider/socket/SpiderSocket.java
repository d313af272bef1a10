/*
 * Wraps one TCP connection with buffered, little-endian framing for the socket server and its
 * listeners. Reads pull from inbuf, where in_used marks bytes already consumed and in_len marks
 * bytes received; readToBuf moves unread bytes to the front before reading more. Writes accumulate
 * in outbuf and reach the socket only on send or when the buffer fills. Strings travel as an int
 * byte count followed by UTF-8 bytes, and a count of 0 means null.
 */
package com.veldania.ispider.socket;

import com.veldania.common.util.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SpiderSocket
{

	Socket	socket;

	public SpiderSocket(Socket s)
	{
		socket = s;

	}

	static final int	BUF_SIZE	= 60000;

	byte[]				inbuf		= new byte[BUF_SIZE];

	int					in_len		= 0;

	int					in_used		= 0;

	byte[]				outbuf		= new byte[BUF_SIZE];

	int					out_used	= 0;

	/**
	 * Throws when the socket yields no more data, which is how a closed stream surfaces to
	 * callers.
	 */
	public byte getbyte() throws Exception
	{
		if(in_len-in_used<1){
			int num=readToBuf();
			if(num<=0){
				throw new Exception("cannot read enough data from socket!");
			}			
		}
			
		in_used=in_used+1;
		return inbuf[in_used-1];
	}

	/**
	 * Returns the count from read, or -1 at end of stream. For example, with in_len 10 and in_used
	 * 7, three bytes move to index 0, leaving in_len 3 and in_used 0, and then up to 59997 more
	 * bytes are read.
	 */
	private int readToBuf() throws IOException
	{
		InputStream is=socket.getInputStream();
		if(in_len-in_used>0){
			copy(inbuf,in_used,in_len-in_used,inbuf,0);
			in_len=in_len-in_used;
			in_used=0;
		}else if(in_len-in_used==0){
			in_len=0;
			in_used=0;
		}
		int num=is.read(inbuf,in_len,BUF_SIZE-in_len);		
		if(num>0)
			in_len=in_len+num;
		return num;
	}
	
	public long getlong() throws IOException, Exception
	{
		long i0 = getint();
		long i1 = getint();
		// The low half is masked so its sign bit does not spill into the high half; a low int of
		// -1 and a high int of 0 give 4294967295.
		return (i0 & 0xffffffffL) + (i1 << 32);

	}

	/**
	 * 取一个32位Int的方法（低字节在前）
	 * 
	 * @return 返回一个Int数据
	 * @throws IOException
	 * @throws Exception 
	 */
	public int getint() throws IOException, Exception
	{

		int left=in_len-in_used;
		// With fewer than four bytes buffered, it reads more and retries recursively until four
		// are present or the stream ends.
		if(left<4){
			int num=readToBuf();
			if(num<=0){
				throw new Exception("cannot read enough data from socket!");
			}else
				return getint();
		}
		int v = (inbuf[in_used++]) & 0xff;
		v += ((inbuf[in_used++]) & 0xff) << 8;
		v += ((inbuf[in_used++]) & 0xff) << 16;
		// The top byte needs no mask because shifting it by 24 drops its sign-extended bits; the
		// bytes 01 02 00 00 decode to 513.
		v += (inbuf[in_used++]) << 24;
		return v;
	}

	public String getString(int len) throws IOException, Exception
	{
		if(len==0)
			return null;
		
		ByteBuffer bb=new ByteBuffer(len);
		int left=in_len-in_used;
		// On this slow path the method takes whatever is buffered, then keeps reading until len
		// bytes are gathered, and throws if the stream ends first.
		if(left<len){
			int num=in_len-in_used;
			bb.append(inbuf, in_used, num);
			in_used=in_len;
			while(true){
				int n=readToBuf();
				if(n>0){
					if((len-num)<=(in_len-in_used)){
						bb.append(inbuf, in_used, (len-num));
						// readToBuf found nothing unread and reset in_used to 0, so len-num is the
						// offset just past the bytes taken from this read.
						in_used=len-num;
						num=len;
						break;
					}else{
						num+=in_len-in_used;
						bb.append(inbuf, in_used, in_len);
						in_used=in_len;
						continue;
					}					
				}else{
					break;
				}
			}
			if(num!=len){
				throw new Exception("there are no enough data to read ");
			}
			
		}else{
			bb.append(inbuf, in_used, len);
			in_used+=len;
		}
		return bb.toString("utf-8");
	}

	/**
	 * Returns at most len bytes, and fewer when the buffer holds less; it reads from the socket
	 * only when the buffer is empty. Callers must loop to get a full count, and bb must hold len
	 * bytes.
	 */
	public int readByteArray(byte[] bb,int len) throws IOException, Exception{		
		int left=in_len-in_used;
		
		if(left==0){
			int num=readToBuf();
			if(num<=0){
				throw new Exception("there are no enough data to read");
			}
		}
		
		left=in_len-in_used;
		if(left>=len){
			copy(inbuf, in_used,len,bb,0);
			in_used+=len;
			return len;
		}else{
			int num=in_len-in_used;
			copy(inbuf, in_used,num,bb,0);
			in_used=in_len;
			return num;
		}		
	}
	private void copy(byte[] from,int begin,int len,byte[] to,int start){
		for(int i=0;i<len;i++){
			to[start+i]=from[begin+i];
		}
	}
	public void close() throws IOException
	{

		socket.close();
	}

	public void save(byte b) throws IOException
	{
		// The strict comparison flushes one byte early, so this path never uses the last slot of
		// outbuf.
		if ((out_used + 1) < BUF_SIZE)
			outbuf[out_used++] = b;
		else {
			send();
			save(b);
		}

	}

	public void send() throws IOException
	{

		OutputStream out = socket.getOutputStream();
		out.write(outbuf, 0, out_used);
		out_used = 0;
	}

	public void save(int i) throws IOException
	{

		// Bytes go out low first, the order getint expects.
		if ((out_used + 4) < BUF_SIZE) {
			outbuf[out_used++] = (byte) (i & 0xff);
			outbuf[out_used++] = (byte) ((i >> 8) & 0xff);
			outbuf[out_used++] = (byte) ((i >> 16) & 0xff);
			outbuf[out_used++] = (byte) ((i >> 24) & 0xff);
		} else {
			send();
			save(i);
		}

	}

	public void save(long l) throws IOException
	{
		// Writes the low 32 bits first, then the high 32 bits taken with an arithmetic shift,
		// matching getlong.
		int i = (int) (l & 0xffffffffL);
		save(i);
		i = (int) (l >> 32);
		save(i);
	}

	public void save(byte[] b, int begin, int len) throws IOException
	{
		// For example, with out_used 59990 and len 20, ten bytes fill the buffer, the buffer is
		// sent, and the recursive call saves the remaining ten.
		if (len < BUF_SIZE - out_used) {
			copy(b, begin, len, outbuf, out_used);
			out_used = out_used + len;
		} else {
			int left = BUF_SIZE - out_used;
			copy(b, begin, left, outbuf, out_used);
			out_used += left;
			send();
			save(b, begin + left, len - left);
		}
	}

	public void send(byte b) throws IOException
	{
		save(b);
		send();
	}

	public void send(int b) throws IOException
	{
		save(b);
		send();
	}

	public void write(String text) throws IOException
	{
		// A null text writes count 0, which readString turns back into null, as it also does for
		// an empty string.
		if (text == null)
			save(0);
		else {
			byte[] bb = text.getBytes("utf-8");
			save(bb.length);
			save(bb, 0, bb.length);
		}
	}

	public void write(int i) throws IOException
	{
		save(i);
	}

	public void write(long l) throws IOException
	{
		save(l);

	}

	public void write(boolean b) throws IOException
	{
		if (b)
			save((byte) 1);
		else
			save((byte) 0);
	}

	/**
	 * Any byte other than 1 reads as false.
	 */
	public boolean readboolean() throws Exception
	{
		byte b = getbyte();

		if (b == 1)
			return true;
		else
			return false;
	}

	public int readint() throws Exception
	{

		return getint();
	}

	public long readlong() throws IOException, Exception
	{

		return getlong();
	}

	public String readString() throws IOException, Exception
	{
		int l = getint();

		if (l == 0)
			return null;

		return getString(l);
	}

	/**
	 * Prints the current time, its low 32 bits as an unsigned value, and the same bits cast to a
	 * signed int.
	 */
	public static void main(String[] argv)
	{
		long l = System.currentTimeMillis();

		int i = (int) l;
		System.out.println(l);

		System.out.println(l & 0xffffffffL);
		System.out.println(i);

	}

}
