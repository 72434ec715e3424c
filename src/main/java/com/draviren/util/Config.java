/*
 * Holds application settings in a lazily created singleton loaded from a properties file, and at
 * construction creates the upload, report and extension-resource folders. The constructor loads
 * before init, so a FileUpLoadFolder property can redirect the upload folder before it is made.
 * upgradeDBStructure reads the stored metadata version from the same properties and writes the new
 * version back to that file. Static helpers copy a file and scan directories and jars for public
 * concrete subclasses of a given type.
 */
package com.draviren.util;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBObjectFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarFile;

public class Config
{
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static final String WEBDB_PROPERTIES_FILE="./LiQfy/WebDB.Properties";
	private Properties properties = new Properties();
	public  String uploadFolder = "./LiQfy/webDBupload";
	public static String REPORT_GENERATION_FOLDER = "./LiQfy/Reports";
	public static String EXTENSION_RESOURCES_FOLDER = "./LiQfy/ExtResources";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static Config instance;

	private Config(){

		load();
		init();
	}

	public static Config getInstance(){

		if(instance==null){

			instance = new Config();
		}
		return instance;
	}

	public String getProperty(String name){

		return this.getProperty(name,null);
	}
	
	public String getProperty(String name,String defaultValue){

		return properties.getProperty(name,defaultValue);
	}

	private void load(){

		File propFile  = new File(WEBDB_PROPERTIES_FILE);
		try{

			FileInputStream fis = new FileInputStream(propFile);
			properties.load(fis);
			fis.close();
		}catch(IOException e){

			// On failure the properties stay empty, so every getProperty returns its default.
			System.out.println("Error loading properties from "+propFile.getAbsolutePath());
			e.printStackTrace();
		}
	}


	/**
	 * Applies metaDBRevisions/N.sql scripts in sequence, starting from the stored version plus
	 * one, with one SQL statement per line; blank lines are passed over. For example, a stored
	 * version of 3 with 4.sql and 5.sql present runs both and stores 5.
	 */
	public void upgradeDBStructure(){

		File propFile  = new File(WEBDB_PROPERTIES_FILE);
		int metaDBVersion = Integer.parseInt(properties.getProperty("com.draviren.db.MetaVersion","0"));
		int newMetaDBVersion=metaDBVersion;
		//Upgrade DB Structure.
		Connection c =null;
		Statement stmt=null;
		try{

			c=ConnectionManager.getInstance().getConnection(DBObjectFactory.getMetaConnectionName());

			stmt = c.createStatement();

			while(true){

				try{

					// Scripts are looked up on the classpath by number, so version 3 looks next
					// for metaDBRevisions/4.sql.
					InputStream is = getClass().getClassLoader().getResourceAsStream("metaDBRevisions/"+(newMetaDBVersion+1)+".sql");
					if(is!=null){

						DataInputStream dis = new DataInputStream(is);
						String sqlLine;
						while((sqlLine=dis.readLine())!=null){

							// A blank line holds no statement.
							if(sqlLine.trim().length()>0){
								stmt.executeUpdate(sqlLine);
							}
						}
						newMetaDBVersion++;
						continue;
					}
				}catch(Exception e1){
					// The script stops here: its version is not recorded and later scripts wait.
					e1.printStackTrace();
				}
				// Reached when no script exists for the next version or when a script failed.
				break;
			}
			// The file is rewritten only when at least one script ran, and the write saves every
			// loaded property, not just the version.
			if(newMetaDBVersion>metaDBVersion){

				// The MIME lookup was read before the upgraded tables existed.
				ConnectionManager.getInstance().loadMetaLookupCache();
				properties.setProperty("com.draviren.db.MetaVersion",""+newMetaDBVersion);
				FileOutputStream fos=null;
				try{
					fos=new FileOutputStream(propFile);
					properties.save(fos,"");
					fos.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{

			if(stmt!=null){
				
				try{
					
					stmt.close();
				}catch(SQLException e){
					
					//A Bad time to die .. swallow it.
				}
			}
			if(c!=null){
				
				try{
					
					c.close();
				}catch(SQLException e){
					
					//A Bad time to die .. swallow it.
				}
			}
		}
	}

	private void init(){

		// Keeps the built-in path when the key is absent.
		this.uploadFolder = properties.getProperty("FileUpLoadFolder",uploadFolder);

		File uf = new File(this.uploadFolder);
		if(!uf.exists()){

			uf.mkdirs();
		}

		File rf = new File(REPORT_GENERATION_FOLDER);
		if(!rf.exists()){

			rf.mkdirs();
		}

		File ef = new File(EXTENSION_RESOURCES_FOLDER);
		if(!ef.exists()){

			ef.mkdirs();
		}
	}

	public static void copy(File src,File dst) throws IOException{

		InputStream in = new FileInputStream (src);
		OutputStream out = new FileOutputStream (dst);

		byte[] buf = new byte[1024];
		int read =0;
		while((read=in.read(buf))>0){

			out.write(buf,0,read);
		}
		in.close();
		out.close();
	}

	@SuppressWarnings("unchecked")
	public static Class[] getSubClassList(Class superClass,String[] sSearchLocations){

		if(sSearchLocations==null || sSearchLocations.length==0){

			//find the classpath.
			//java.class.path
			String cpSeperator=System.getProperty("path.separator");
			sSearchLocations=System.getProperty("java.class.path").split(cpSeperator);
		}

		ArrayList classList= new ArrayList();
		for(int x=0;x<sSearchLocations.length;x++){

			findSubClasses(superClass,new File(sSearchLocations[x]),"",classList);
		}
		Class[] classes = new Class[classList.size()];
		classes=(Class[])classList.toArray(classes);
		return classes;
	}

	public static boolean isIntanciatable(Class c){

		int modifiers=c.getModifiers();
		// True only for public classes that are neither abstract nor interfaces.
		return Modifier.isPublic(modifiers) && !Modifier.isAbstract(modifiers) && !Modifier.isInterface(modifiers);
	}

	@SuppressWarnings("unchecked")
	private static void findSubClasses(Class superClass,File baseDir,String relativePath,ArrayList classList){

		File relFile = new File(baseDir,relativePath);
		if(relFile.isDirectory()){

			String[] children=relFile.list();
			for(int i=0;i<children.length;i++){

				findSubClasses(superClass,baseDir,relativePath+"/"+children[i],classList);
			}
			return;
		}

		if(relFile.getName().endsWith(".jar")){

			JarFile jar=null;
			try{
			jar=new JarFile(relFile);
			Enumeration files = jar.entries();
			while(files.hasMoreElements()){

				String className=files.nextElement().toString();
				if(className.endsWith(".class")){
					
					findSubClasses(superClass,baseDir,className,classList);
				}
			}
			}catch(Throwable t){}
			return;
		}else if(relativePath.endsWith(".class") && relativePath.indexOf("_jsp")==-1){

			try{
				String className=relativePath.replace('/','.').replace('\\','.').substring(0,relativePath.length()-6);
				if(className.startsWith(".")){

					className=className.substring(1);
				}
				Class c = Class.forName(className);
				if(superClass.isAssignableFrom(c) && isIntanciatable(c) ){

					// A class found under more than one location is listed once.
					if(!classList.contains(c)){
						classList.add(c);
					}
				}
			}catch(Throwable ex){}
		}
	}

	/**
	 * Lists Action subclasses found under two fixed build folders.
	 */
	public static void main(String[] args){

		try{
			String[] searchPath = new String[]{"C:/learn/WebDB/WebRoot/WEB-INF/classes","C:/learn/WebDB/WebRoot/WEB-INF/lib"};
			Class[] classes = Config.getSubClassList(Class.forName("com.draviren.db.events.Action"),searchPath);
			for(int i=0;i<classes.length;i++){

				System.out.println(classes[i].getName());
			}
		}catch(ClassNotFoundException ex){}
	}
}
