package com.renvevan.vnfs.reconstruction.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LanguageModelTest {
	
	private static Hashtable<String, LanguageModelTest>  table=new Hashtable<String, LanguageModelTest>();
	private static Hashtable<String, Integer>  commonTable=new Hashtable<String, Integer>();
	private static final int MAX_LENGTH=7;
	Vector<String> allValues=new Vector<String>();
	boolean hasSpace=false;
	
	private static void process() throws Exception
	{
		Enumeration<String> vals=commonTable.keys();
		while (vals.hasMoreElements()) {
			String val =  vals.nextElement();
			if(commonTable.get(val)<2)
			{
				continue;
			}
			Enumeration<String> fileNames=table.keys();
			while (fileNames.hasMoreElements()) {
				String fileName = fileNames.nextElement();
				LanguageModelTest obj=table.get(fileName);
				obj.allValues.remove(val);
			}
		}
	}
	
	private LanguageModelTest()
	{
		
	}
	
	private static void loadFromFolder(File inFolder) throws Exception
	{
		File[] files = inFolder.listFiles();
		for (File file : files) {
			if(file.isFile())
			{
				FileInputStream fin=new FileInputStream(file);
				BufferedReader br=new BufferedReader(new InputStreamReader(fin, "UTF8"));
				String ln=null;
				LanguageModelTest obj=new LanguageModelTest();
				Vector<String> tmp=new Vector<String>();
				while ( (ln=br.readLine() ) != null) {
					ln=ln.trim();
					if(ln.contains(" "))
					{
						obj.hasSpace=true;
					}
					else if( ln.getBytes().length ==  ln.length())
					{
						obj.hasSpace=true;
					}
					tmp.add(ln);
				}
				br.close();
				fin.close();
				for (String line : tmp) {
					line=line.trim();
					if(line.contains(" "))
					{
						obj.hasSpace=true;
					}
					String[] vals=line.split(" ");
					if(vals==null || vals.length==0)
					{
						continue;
					}
					for (String val : vals) {
						String v=val;
						if(obj.hasSpace)
						{
							v=" "+val+" ";
						}
						if(val.getBytes().length !=  val.length())
						{
							if(v.getBytes().length<6)
							{
								continue;
							}
						}
						else if(v.getBytes().length<8)
						{
							System.out.println(val+" => "+val.length()+","+val.getBytes().length);
							continue;
						}
						if(!obj.allValues.contains(val))
						{
							obj.allValues.add(val);
						}
						else
						{
							continue;
						}
						if(!commonTable.containsKey(val))
						{
							commonTable.put(val, 1);
						}
						else
						{
							commonTable.remove(val);
							commonTable.put(val, 2);
						}
					}
				}
				String key=file.getName().split("\\.")[0];
				table.put(key, obj);
			}
		}
	}
	
	private static void flushToFolder(File outFolder) throws Exception
	{
		if(!outFolder.exists())
		{
			outFolder.mkdirs();
		}
		Enumeration<String> fileNames=table.keys();
		while (fileNames.hasMoreElements()) {
			String fileName = fileNames.nextElement();
			if(fileName.equals("english"))
			{
				continue;
			}
			String filePath=outFolder.getCanonicalPath()+"\\"+fileName;
			LanguageModelTest obj=table.get(fileName);
			Vector<String> values=obj.allValues;
			FileOutputStream fout=new FileOutputStream(filePath);
			BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(fout, "UTF8"));
			bw.write("\r\n");
			for (String val : values) {
				if(obj.hasSpace)
				{
					bw.write(" ");
				}
				bw.write(val);
				if(obj.hasSpace)
				{
					bw.write(" ");
				}
				bw.write("\r\n");
			}
			bw.close();
		}
	}
	
	
	
	public static void main(String[] args) throws Exception
	{
		commonTable.put("handle", 2);
		commonTable.put("Nummer", 2);
		String inputPath="C:\\lang";
		File inFolder=new File(inputPath);
		File outFolder=new File(inputPath+"\\output");
		loadFromFolder(inFolder);
		process();
		flushToFolder(outFolder);
	}
}
