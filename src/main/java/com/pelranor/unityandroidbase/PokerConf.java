package com.pelranor.unityandroidbase;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads files made of [section] headers and name=value lines. Each parsed file is cached by name
 * for the life of the process.
 */
public class PokerConf {
	 /**
	  * 配置文件中获取整型值
	  * @param strName 关键字
	  * @param strFile 要读取的文件
	  * @return int型的值
	  */
	 public static int GetValueInt(String strName,String strFile)
	 {
		 // The short overloads search every section and default to "0". The string overloads
		 // default to "".
		 return GetValueInt(strName,strFile,null,"0");
	 }
	 
	 /**
	  * 配置文件中获取整型值
	  * @param strName 关键字
	  * @param strFile 要读取的文件
	  * @param strSection 分段名称
	  * @return int型的值
	  */
	 public static int GetValueInt(String strName,String strFile,String strSection)
	 {
		 return GetValueInt(strName,strFile,strSection,"0");
	 }
	 
	 /**
	  * 配置文件中获取整型值
	  * @param strName 关键字
	  * @param strFile 要读取的文件
	  * @param strSection 分段名称
	  * @param strDefault 默认值
	  * @return int型的值
	  */
	 public static int GetValueInt(String strName,String strFile,String strSection,String strDefault)
	 {
		 // A key that is present with an empty value gives 0, not strDefault. A non-numeric value
		 // throws NumberFormatException.
		 String strValue=GetValueStr(strName,strFile,strSection,strDefault);
		 if(strValue.length()==0)
		 {
			 return 0;
		 }
		 return Integer.parseInt(strValue);
	 }
	 
	
	 /**
	  * 配置文件中获取整型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @return int型的值
	 */
	public static int AssetsGetValueInt(Context context,String strName,String strFile)
	 {
		 return AssetsGetValueInt(context, strName,strFile,null,"0");
	 }
	 
	 /**
	  * 配置文件中获取整型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @return int型的值
	 */
	public static int AssetsGetValueInt(Context context,String strName,String strFile,String strSection)
	 {
		 return AssetsGetValueInt(context, strName,strFile,strSection,"0");
	 }
	 
	 /**
	  * 配置文件中获取整型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @param strDefault 默认值
	 * @return int型的值
	 */
	public static int AssetsGetValueInt(Context context,String strName,String strFile,String strSection,String strDefault)
	 {
		 // Same rules as GetValueInt: an empty value gives 0, and non-numeric text throws.
		 String strValue=AssetsGetValueStr(context,strName,strFile,strSection,strDefault);
		 if(strValue.length()==0)
		 {
			 return 0;
		 }
		 return Integer.parseInt(strValue);
	 }
	 
	
	 /**
	  * 配置文件中获取浮点型值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @return float型的值
	 */
	public static float GetValueFloat(String strName,String strFile)
	 {
		 return GetValueFloat(strName,strFile,null,"0");
	 }
	 
	 /**
	  * 配置文件中获取浮点型值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @return float型的值
	 */
	public static float GetValueFloat(String strName,String strFile,String strSection)
	 {
		 return GetValueFloat(strName,strFile,strSection,"0");
	 }
	 
	 /**
	  * 配置文件中获取浮点型值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @param strDefault 默认值
	 * @return float型的值
	 */
	public static float GetValueFloat(String strName,String strFile,String strSection,String strDefault)
	 {
		 // An empty value gives 0, not strDefault. Non-numeric text throws NumberFormatException.
		 String strValue=GetValueStr(strName,strFile,strSection,strDefault);
		 if(strValue.length()==0)
		 {
			 return 0;
		 }
		 return Float.parseFloat(strValue);
	 }
	 
	 /**
	  * 配置文件中获取浮点型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @return float型的值
	 */
	public static float AssetsGetValueFloat(Context context,String strName,String strFile)
	 {
		 return AssetsGetValueFloat(context, strName,strFile,null,"0");
	 }
	 
	 /**
	  * 配置文件中获取浮点型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @return float型的值
	 */
	public static float AssetsGetValueFloat(Context context,String strName,String strFile,String strSection)
	 {
		 return AssetsGetValueFloat(context, strName,strFile,strSection,"0");
	 }
	 
	 /**
	  * 配置文件中获取浮点型值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @param strDefault 默认值
	 * @return float型的值
	 */
	public static float AssetsGetValueFloat(Context context,String strName,String strFile,String strSection,String strDefault)
	 {
		 // Same rules as GetValueFloat: an empty value gives 0, and non-numeric text throws.
		 String strValue=AssetsGetValueStr(context,strName,strFile,strSection,strDefault);
		 if(strValue.length()==0)
		 {
			 return 0;
		 }
		 return Float.parseFloat(strValue);
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @return 字符值
	 */
	public static String GetValueStr(String strName,String strFile)
	 {
		 return GetValueStr(strName,strFile,null,"");
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @return 字符值
	 */
	public static String GetValueStr(String strName,String strFile,String strSection)
	 {
		 return GetValueStr(strName,strFile,strSection,"");
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @param strDefault 默认值
	 * @return 字符值
	 */
	public static String GetValueStr(String strName,String strFile,String strSection,String strDefault)
	 {
		 ConfFileInfoDef confFileInfoDef_Temp = GetConfFileInfo(strFile, null);
		 if(confFileInfoDef_Temp != null)
		 {
			 return GetValueStrFromConfFileInfo(confFileInfoDef_Temp, strName, strSection, strDefault);
		 } else {
			 return strDefault;
		 }
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @return 字符值
	 */
	public static String AssetsGetValueStr(Context context,String strName,String strFile)
	 {
		 return AssetsGetValueStr(context,strName,strFile,null,"");
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @return 字符值
	 */
	public static String AssetsGetValueStr(Context context,String strName,String strFile,String strSection)
	 {
		 return AssetsGetValueStr(context,strName,strFile,strSection,"");
	 }
	 
	 /**
	  * 配置文件中获取字符串值
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strName 关键字
	 * @param strFile 要读取的文件
	 * @param strSection 分段名称
	 * @param strDefault 默认值
	 * @return 字符值
	 */
	public static String AssetsGetValueStr(Context context,String strName,String strFile,String strSection,String strDefault)
	 {
		 ConfFileInfoDef confFileInfoDef_Temp = GetConfFileInfo(strFile, context);
		 if(confFileInfoDef_Temp != null)
		 {
			 return GetValueStrFromConfFileInfo(confFileInfoDef_Temp, strName, strSection, strDefault);
		 } else {
			 return strDefault;
		 }
	 }
	 
	 /**
	  * A null or empty section searches every section in file order. Names and sections compare in
	  * any case, and the first match wins, so a duplicate name resolves to its earliest line.
	  */
	 public static String GetValueStrFromConfFileInfo(ConfFileInfoDef confFileInfoDef, String strName, String strSection, String strDefault)
	 {
		 for(int i=0;i<confFileInfoDef.vcConfSecInfoDef.size();i++)
		 {
			 if((strSection!=null)&&(strSection.length()>0))
			 {
				 if(confFileInfoDef.vcConfSecInfoDef.get(i).strSection.equalsIgnoreCase(strSection)==false)
				 {
					 continue;
				 }
			 }
			 ConfSecInfoDef confSecInfoDef=confFileInfoDef.vcConfSecInfoDef.get(i);
			 for(int ii=0;ii<confSecInfoDef.vcConfNameInfo.size();ii++)
			 {
				 if(confSecInfoDef.vcConfNameInfo.get(ii).strName.equalsIgnoreCase(strName)==true)
				 {
					 return confSecInfoDef.vcConfNameInfo.get(ii).strValue;
				 }
			 }
		 }
		 return strDefault;
	 }
	 
	 /**
	  * A cache hit ignores context. A file first read from disk is served from that copy even when
	  * later asked for from assets, and the other way round. Files that fail to read are not
	  * cached, so they are read again on every call.
	  */
	 public static ConfFileInfoDef GetConfFileInfo(String strFile, Context context)
	 {
		 ConfFileInfoDef confFileInfoDef = null;
		 for(int i=0;i<m_vcConfFileInfoDef.size();i++)
		 {
			 if(m_vcConfFileInfoDef.get(i).strFile.equalsIgnoreCase(strFile)==true)
			 {
				 confFileInfoDef = m_vcConfFileInfoDef.get(i);
				 break;
			 }
		 }
		 if (confFileInfoDef != null)
		 {
			 return confFileInfoDef;
		 } else {
			 return readconf(strFile, context);
		 }
	 }
	 
	 /**
	  * 配置文件清空
	 */
	public static void ClearAllConfInfo()
	 {
		 ClearConfInfo(null);
	 }

	 /**
	  * 配置文件清空
	 * @param strFile 文件名称,null为清空所有文件内容
	 */
	 public static void ClearConfInfo(String strFile)
	 {
		 // Null clears every cached file. A name removes only its first case-insensitive match,
		 // and the next lookup reloads that file.
		 if(strFile==null)
		 {
			 m_vcConfFileInfoDef.clear();
		 }
		 else
		 {
			 for(int i=0;i<m_vcConfFileInfoDef.size();i++)
			 {
				 if(m_vcConfFileInfoDef.get(i).strFile.equalsIgnoreCase(strFile))
				 {
					 m_vcConfFileInfoDef.remove(i);
					 break;
				 }
			 }
		 }
	 }
	 
	 /**
	  * 获得配置文件中所有的段
	 * @param strFile 要读取的文件
	 * @return ConfSecInfoDef型的列表
	 */
	public static List<ConfSecInfoDef> GetAllSectionInfo(String strFile)
	 {
		 ConfFileInfoDef confFileInfoDef_Temp = GetConfFileInfo(strFile, null);
		 if(confFileInfoDef_Temp == null)
		 {
			 // Null when the file can't be read or parsed. The returned list is the cached one, so
			 // changing it changes later lookups.
			 return null;
		 }
		 return confFileInfoDef_Temp.vcConfSecInfoDef;		 
	 }
	 
	 /**
	  * 获得配置文件中所有的段
	 * @param context 为null时，表明从硬盘读取配置文件;为非null时，表明从资源文件中获取
	 * @param strFile 要读取的文件
	 * @return ConfSecInfoDef型的列表
	 */
	public static List<ConfSecInfoDef> AssetsGetAllSectionInfo(Context context,String strFile)
	 {
		 ConfFileInfoDef confFileInfoDef_Temp = GetConfFileInfo(strFile, context);
		 if(confFileInfoDef_Temp == null)
		 {
			 return null;
		 }
		 return confFileInfoDef_Temp.vcConfSecInfoDef;		
	 }
	 
	 public static List<ConfFileInfoDef> m_vcConfFileInfoDef = new ArrayList<ConfFileInfoDef>();
	 private static ConfFileInfoDef readconf(String strFile, Context context) {

	   	 ConfFileInfoDef confFileInfoDef_Temp = null;
	        BufferedReader in = null;
	        FileReader fr = null;
	        InputStreamReader isr = null;
	        InputStream is = null;
	        try {
	        	// With a null context, strFile is a filesystem path; otherwise it is an asset
	        	// path.
	        	if (context == null) {
		        	File file = new File(strFile);
		        	if (!file.exists()) {
		        		System.out.println("PokerConf  readconf context==null file no found  " + strFile);
		        		return confFileInfoDef_Temp;
		        	}
		        	
		            fr = new FileReader(file);
		            in = new BufferedReader(fr);
	        	} else {
	        		is = context.getAssets().open(strFile);
	        		if (is == null) {
	        			System.out.println("PokerConf context readconf from assets return null----" + strFile);
	        			return confFileInfoDef_Temp;
	        		}
	        		isr = new InputStreamReader(is);
	        		in = new BufferedReader(isr);
	        		System.out.println("PokerConf context readconf from assets  " + strFile);
	        	}
	        	

	            String line;
	            int lineno = 0;
	            confFileInfoDef_Temp = new ConfFileInfoDef();
	            confFileInfoDef_Temp.strFile = strFile;
	            confFileInfoDef_Temp.vcConfSecInfoDef = new ArrayList<ConfSecInfoDef>();
                
	            while ((line = in.readLine()) != null) {
	            	String tline = line.trim();
                    // strip a UTF-8 byte order mark from the first line
                    if (lineno==0 && tline.length() > 0) {
                        // trim() only strips characters up to U+0020 and leaves U+FEFF in place,
                        // so the mark is removed here by hand.
                        if(tline.charAt(0)=='\uFEFF'){
                            tline=tline.substring(1);
	                    }
	                }
	            	lineno++;
	            	if(tline.length()==0) continue;
	            	// Only lines that begin with # are comments. A # later on the line stays part
	            	// of the value.
	            	if (tline.indexOf("#") == 0) continue;
	            	// A header needs [ as its first character and a ] after it. The name is the
	            	// text between them, and anything after ] is ignored.
	            	if ( (tline.indexOf("[") == 0) && 
	            		 (tline.indexOf("]") > 0 ) ) {
	            		ConfSecInfoDef confSecInfoDef_Temp = new ConfSecInfoDef();
	            		confSecInfoDef_Temp.strSection = tline.substring( tline.indexOf("[")+1, tline.indexOf("]") );
	            		confSecInfoDef_Temp.vcConfNameInfo = new ArrayList<ConfNameInfoDef>();
	            		confFileInfoDef_Temp.vcConfSecInfoDef.add(confSecInfoDef_Temp);
	            	} else {
	            		// A key line before any header rejects the whole file: null is returned
	            		// and nothing is cached.
	            		if( confFileInfoDef_Temp.vcConfSecInfoDef.size() == 0) {
	            			System.out.println("no find section return null-" + tline);
	            			try {
	            				in.close();
	            			} catch (IOException e) {
	            			}
	            			return null;
	            		}
	            		ConfNameInfoDef confNameInfoDef_Temp = new ConfNameInfoDef();
	            		// The line is split at the first =, so a value may contain more = signs.
	            		// Both sides are trimmed.
	            		int first_equals = tline.indexOf("=");
	            		// a line with no = holds no key: it is skipped
	            		if (first_equals == -1) continue;
	            		confNameInfoDef_Temp.strName = tline.substring(0, first_equals).trim();
	            		confNameInfoDef_Temp.strValue = tline.substring(first_equals + 1).trim();
	            		// Each key belongs to the most recently opened section.
	            		confFileInfoDef_Temp.vcConfSecInfoDef.get(confFileInfoDef_Temp.vcConfSecInfoDef.size()-1).vcConfNameInfo.add(confNameInfoDef_Temp);
	            	}
	            }
	            
	            // The file is cached only after it has been parsed in full.
	            m_vcConfFileInfoDef.add(confFileInfoDef_Temp);
	            in.close();
	            in = null;
	            if (isr != null) {
	            	isr.close();
	            	isr = null;
	            }
	            if (is != null) {
	            	is.close(); 
	            	is = null;
	            }
	            return confFileInfoDef_Temp;
	        }
	        catch (IOException e) {
	        	System.out.println("PokerConf  readconf IOException hk: " + e.getMessage());
	        	e.printStackTrace();
	        } finally {
	        	try {
	        		if (in != null)
	        			in.close();
	        	} catch (IOException e) {}
	        	try {
	        		if (isr != null)
	        			isr.close();
	        	} catch (IOException e) {}
	        	try {
	        		if (is != null)
	        			is.close();
	        	} catch (IOException e) {}
	        }
	        // Reached after an IOException. Callers treat null like a missing file and fall back
	        // to their default.
	        return null;
	}

}
