package com.draviren.domain;

import com.draviren.util.StringTools;

import java.util.ArrayList;

/**
 * This class represents a user and the roles it holds.  This class also provides
 * the mapping mechanism for metadata access rights. Note that access rights, and
 * Roles, are very different critters.
 */
public class User {
	
	private String id;
	
        private String name;

        private String password;

	public User(String id, String name){
		this.id = id;
		this.name = name;
		
	}
	
	private ArrayList roles = new ArrayList(5);
	
	public void addRole(String role){
		roles.add(role);
	}
	
	public String[] getRoles(){
		String[] rv = new String[roles.size()];
		return (String [])roles.toArray(rv);
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * FLAGS and FLAG_NAMES are parallel arrays. The name at index j sets the bit at index j, so
	 * both must keep the same order and length.
	 */
	private static int FLAGS[] = {0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080};
	private static String[] FLAG_NAMES = {"L", "R", "E", "I", "D", "P", "NA", "PF"};
 	/**
 	 * 0x0080 - 1 = 0x007F. This sets the first seven flags but not the last one ("PF").
 	 */
 	private static int FULL_ACCESS = FLAGS[FLAGS.length -1] - 1;
 	
 	/**
 	 * Names must match exactly and are case sensitive. Unknown names, or names with spaces such as
 	 * " E", are ignored. For example, "R,E" gives 0x0002 | 0x0004 = 0x0006.
 	 */
 	private static int deriveFlags(String roleFlagString){
 		int rv = 0;
 		String[] flags =  roleFlagString.split(",");
 		for( int i = 0; i < flags.length; i++){
 			for(int j = 0; j < FLAG_NAMES.length; j++){
 				if(flags[i].equals(FLAG_NAMES[j])){
 					rv |= FLAGS[j];
 				} 				
 			}
 		}
 		return rv;
 	}
 	
 	public static boolean isEditable(int flag){
 		return ((flag & FLAGS[2]) > 0);
 	}
 	
 	public static boolean isInsertable(int flag){
 		return ((flag & FLAGS[3]) > 0);
 	} 	

 	public static boolean isDeletable(int flag){
 		return ((flag & FLAGS[4]) > 0);
 	} 	
 	
 	public static boolean isPrintable(int flag){
 		return ((flag & FLAGS[5]) > 0);
 	} 	
 	
 	public static boolean isReadOnly(int flag){
 		return !isEditable(flag) && !isInsertable(flag) && !isDeletable(flag);
 	} 	  
 	
	/**
	 * Extract flags form the role string. The logic 
	 * works as follows. the input is 
	 * stings of the type <pre>Stage::R,NA,PF|Beta::E</pre>
	 * . The flags of the first element matching each user role
	 * are combined using the logical 'or' to create a combined flag that
	 * is returned.  We immediately short circuit if the role string is
	 * empty, or if it contains the users role without flags. 
	 * @return <code>int</code> A set of flags indicating what
	 * this user can do based on the passed in parameter.
	 */
	public int getRoleFlags(String securityRoles){
		String[] roles = getRoles();
                if(StringTools.isEmpty(securityRoles)){
                  return FULL_ACCESS;
                }
		int rv = 0;
		// Newlines are dropped and carriage returns become '|'. So "Stage::R\r\nBeta::E" turns
		// into "Stage::R|Beta::E".
		String[] sRoles = securityRoles.replaceAll("\\\n", "").replaceAll("\\\r","|").split("\\|");
		for( int i = 0; i < roles.length; i++) {
			int roleFlags = 0;
			for(int j = 0; j < sRoles.length; j++){
				// A role listed without flags grants FULL_ACCESS at once. Only the first "role::"
				// entry for each role is used.
				if(sRoles[j].equals(roles[i])){
					return FULL_ACCESS;
				} else if(sRoles[j].startsWith(roles[i] + "::")){
					String roleFlagString = sRoles[j].substring(sRoles[j].indexOf("::") + 2);
					roleFlags = deriveFlags(roleFlagString);
					break;
				}
			}	
			// A user whose roles match no entry ends with 0.
			rv |= roleFlags;
			// Stops early only when the combined bits equal FULL_ACCESS exactly.
			if(rv == FULL_ACCESS){
				return FULL_ACCESS;
			}
		}
		return rv;
	}

	
         private String defaultDBO;

        /**
         * Allows the default DBO for a user to be specified.
         */
        public String getDefaultDBO() {
             return defaultDBO;
        }

        /**
         * Allows the default DBO for a user to be specified.
         */
        public void setDefaultDBO(String defaultDBO) {
            this.defaultDBO = defaultDBO;
        }

}
