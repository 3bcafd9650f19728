package com.renvevan.vnfs.reconstruction.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatcherAPI 
{
	private static String valip = "[ { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" } ]\nNOT ASSIGNED : [ { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" }, { \"ip\": \"203.0.113.38\" } ]";
	private static String val = "[ { \"from\": \"\\\"ALICE\\\" <alice.sender@mail.example>\", \"to\": \"\\\"'Bob Receiver'\\\" <bob.receiver@mail.example>\", \"subject\": \"RE: Photo\", \"date\": \"Sat, 30 Apr 2011 12:22:22 +0530\" } ]";
	
	
    
    private static String emailIDRegex = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
    
    private static Pattern email= Pattern.compile(emailIDRegex);
    
    private static final String ipAddressRegex = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}"
							+ "((25[0-5])|(2[0-4][0-9])|([0-1]?[0-9]{1,2}))";
    
    private static Pattern ipAddress= Pattern.compile(ipAddressRegex);
    

	public static void main(String args[]) throws Exception
	{
		Matcher m = ipAddress.matcher(valip);
	      while (m.find())
	      {
	         int matchStart = m.start(0);
	         int matchEnd = m.end(0);
	         String ip = valip.substring(matchStart, matchEnd);
	         System.out.println(ip);
	      }
	}

	
}
