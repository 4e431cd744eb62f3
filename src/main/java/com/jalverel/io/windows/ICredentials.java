package com.jalverel.io.windows;

/**
 * 
 * Interface object for passing credentials and domain information to 
 * the BaseFileObject
 * 
 *
 */
public interface ICredentials
{
    public String getUsername();
    public void setUsername(String username);
    public String getPassword();
    public void setPassword(String password);
}
