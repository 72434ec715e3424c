/*
 * Accepts a user name and password as soon as any authenticator in a fixed list, here a single
 * ProxyAuthenticator, accepts them, and rejects them otherwise.
 */
package com.draviren.util;

public abstract class Authenticator
{
  private static Authenticator[] authenticators = 
    {
    	new ProxyAuthenticator(),
    };
  
  public abstract boolean authenticate(String userName, String password);
  
  public static final boolean isAuthentic(String user, String password)
  {
    for (int i = 0; i < authenticators.length; i++)
    {
      if (authenticators[i].authenticate(user, password))
      {
        return true;
      }
    }
    return false;
  }
}
