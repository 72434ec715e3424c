package com.draviren.util;

import com.draviren.db.ConnectionManager;
import com.draviren.domain.User;

/**
 * Checks the password against the user that ConnectionManager loads from the meta database.
 */
public class ProxyAuthenticator extends Authenticator
{
  public boolean authenticate(String userName, String password)
  {
    if (userName == null || password == null)
    {
      return false;
    }
    User user = ConnectionManager.getInstance().loadUser(userName);
    return user != null
      && password.equals(EncDecTools.getInstance().decryptWithPrefix(user.getPassword()));
  }
}
