package com.drataza.vp.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RedirectData
{
	public String IP;
	public int PORT;
	public boolean isHttp;
	
	private RedirectData __next;
	private String __type;
	
	public RedirectData(String ip, String type)
	{
		System.out.println("IPPPPPPPPPPPPPPPPPPPPPPPPPPP: "+ ip);
		__type = type;
		IP = ip.trim();
		if (IP.startsWith("http://"))
			IP = IP.substring(7);
		if (IP.indexOf("/") != -1)
			IP = IP.substring(0, IP.indexOf("/"));
		int index = -1;
		if ((index = IP.indexOf(":")) != -1)
		{
			PORT = Integer.parseInt(IP.substring(index + 1));
			IP = IP.substring(0, index);
		}
		else
			if (__type.equals("http"))
			{
				isHttp = true;
				PORT = 80;
			}
			else
			{
				isHttp = false;
				PORT = CMD_PORT;
			}		
	}
	
	/**
	 * Builds every entry, links each to the one after it and returns the head; an empty string
	 * throws from nextToken. For example, a,b:81 gives head a whose next is b on port 81.
	 */
	public static RedirectData loadRedirectData(String ip, String type)
	{
		StringTokenizer str = new StringTokenizer(ip, ",");
		String st = str.nextToken();
		RedirectData rd = new RedirectData(st, type);
		if (str.hasMoreTokens())
		{
			ArrayList<RedirectData> all = new ArrayList<RedirectData>();
			all.add(rd);
			while (str.hasMoreTokens())
				all.add(new RedirectData(str.nextToken().trim(), type));
			
			for (int i = all.size() - 2; i >= 0; i--)
				all.get(i).setNext(all.get(i + 1));
		}
		return rd;
	}
	
	private static final int CMD_PORT = 58080;
	
	private void setNext(RedirectData next)
	{
		__next = next;
	}
	
	public RedirectData next()
	{
		return __next;
	}

	/**
	 * Rebuilds the comma list of hosts along the chain; ports are left out.
	 */
	public String toString()
	{
		String ips = IP;
		for (RedirectData rd = next(); rd != null; rd = rd.next())
			ips = ips + "," + rd.IP;
		return ips;
	}
}
