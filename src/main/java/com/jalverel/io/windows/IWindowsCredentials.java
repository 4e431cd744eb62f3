package com.jalverel.io.windows;

/**
 * 
 * Interface object for passing credentials and domain information to 
 * the BaseFileObject
 * 
 *
 */
public interface IWindowsCredentials extends ICredentials
{
    public String getDomain();
    public void setDomain(String domain);
}
