package com.jalverel.io.windows;

/**
 * 
 * Credential object for passing credentials and domain information to 
 * the BaseFileObject
 * 
 *
 */
public class WindowsCredentials implements IWindowsCredentials
{
    private String username;
    private String password;
    private String domain;


    /**
     * Construct the Credential Object with the given domain, username and password.
     * @param domain
     * @param username
     * @param password
     */
    public WindowsCredentials(String domain, String username, String password)
    {
        this.username = username;
        this.domain = domain;
        this.password = password;
    }
    
    
    /**
     * Construct the Credentials object from the username and password. The domain is taken from the
     * username if it contains / or \\ (domain first) or @ (domain last), otherwise it is null.
     * 
     * @param username
     * @param password
     */
    public WindowsCredentials(String username, String password)
    {
        String splitchar = "/";
        
        if (username.contains("\\") || username.contains("/"))
        {
            // Backslashes become "/" so a single split character covers both forms.
            username = username.replace("\\", "/");
            String[] userInfo = username.split(splitchar);
            domain = userInfo[0];
            this.username = userInfo[1];
        }
        else if (username.contains("@"))
        {
            splitchar = "@";
            String[] userInfo = username.split(splitchar);
            domain = userInfo[1];
            this.username = userInfo[0];
        }
        else 
        {
            this.username = username;
            domain = null;
        }

        this.password = password;
    }


    /**
     * @return the username
     */
    public String getUsername()
    {
        return username;
    }


    /**
     * @param username the username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }


    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }


    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }


    /**
     * @return the domain
     */
    public String getDomain()
    {
        return domain;
    }


    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain)
    {
        this.domain = domain;
    }
   
}
