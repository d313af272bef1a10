/*
 * Client for the spider's socket control port. Each call opens a fresh connection to ip:port and
 * sends a command code. The codes are 1 quit, 2 state, 3 work, 4 pause, 5 stop, 6 config, 7 check
 * URL, 8 remove URL, 9 list logs and 10 read log. The call then reads the reply and closes.
 * Commands with parameters use write for the code and each argument, then send().
 */
package com.veldania.ispider;

import com.veldania.ispider.socket.SpiderSocket;
import com.veldania.ispider.state.SpiderInfo;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SpiderConn
{
	String ip;

	int port;

	public SpiderConn(String ip, int port)
	{
		this.ip = ip;
		this.port = port;
	}

	public void quit() throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.send(1);

		// The status byte and message are read and discarded, so the call returns only after the
		// server has answered.
		server.getbyte();
		server.readString();
		server.close();
	}

	public SpiderInfo state() throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.send(2);

		SpiderInfo si = new SpiderInfo();
		// SpiderInfo parses the whole reply from the same connection.
		si.receive(server);
		server.close();

		return si;
	}

	public void pause() throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.send(4);

		server.getbyte();
		server.readString();
		server.close();

	}

	public void work() throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.send(3);

		server.getbyte();
		server.readString();
		server.close();

	}

	public void stop() throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.send(5);

		server.getbyte();
		server.readString();
		server.close();

	}

	public void spiderConfig(int threadnum, int sourcedownnum) throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.write(6);

		// Wire order is source count then thread count, the reverse of this method's parameter
		// order.
		server.write(sourcedownnum);
		server.write(threadnum);

		server.send();

		server.getbyte();
		server.readString();
		server.close();
	}

	public boolean checkUrlDown(String url, int adv_sid) throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.write(7);

		server.write(url);
		server.write(adv_sid);

		server.send();

		int t = server.readint();
		server.close();
		// A reply of 1 means true; any other value means false.
		if (t == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean removeUrlDown(String url, int adv_sid) throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.write(8);

		server.write(url);
		server.write(adv_sid);

		server.send();

		int t = server.readint();
		server.close();
		if (t == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public List listLog(int days,String logname) throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.write(9);

		server.write(days);
		server.write(logname);

		server.send();

		int t = server.readint();
		// A status of 0 is followed by an error message, which is rethrown. Otherwise a count n is
		// followed by n strings.
		if (t == 0)
		{
			String message = server.readString();
			server.close();
			throw new Exception(message);
		}
		else
		{
			List l = new ArrayList();
			int n = server.readint();
			for (int i = 0; i < n; i++)
			{
				l.add(server.readString());
			}
			server.close();
			return l;
		}
	}

	public void readLog(String fn, OutputStream out) throws Exception
	{
		SpiderSocket server = new SpiderSocket(new Socket(ip, port));
		server.write(10);

		server.write(fn);

		server.send();

		int t = server.readint();
		if (t == 0)
		{
			String message = server.readString();
			server.close();
			throw new Exception(message);
		}
		else
		{
			// The byte size comes first, then the content is copied in chunks of up to 1024 until
			// that many bytes are read.
			int size = server.readint();
			byte[] bb = new byte[1024];
			int len, rlen = 0;
			while (rlen < size)
			{
				len = server.readByteArray(bb, 1024);
				out.write(bb, 0, len);
				rlen += len;
			}
		}

		server.close();

	}

	public static void main(String[] argv) throws Exception
	{
		// Manual driver against a local spider on port 2600.
		SpiderConn c = new SpiderConn("127.0.0.1", 2600);

		// Sets 10 threads and 20 concurrent sources.
		c.spiderConfig(10,20);

		List l=c.listLog(1200,"spider.log");
		System.out.println(l);
		
		OutputStream out=new DataOutputStream(System.out);
		
		c.readLog("spider.log.2012-10-05",out);
	}

}
