package com.jalverel.io;

import com.jalverel.io.exceptions.BaseFileException;
import com.jalverel.io.windows.ICredentials;
import com.jalverel.io.windows.IWindowsCredentials;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.provider.UriParser;

public class FileNameObject implements IFileNameObject 
{

    /**
     * Group 1 is the scheme with "://", group 2 the shortest run ending at the first "@", and
     * group 3 the rest; toString keeps groups 1 and 3.
     */
    private final Pattern URIPATTERN = Pattern.compile("(^.*?://)(.*?@)(.*)"); 
    /**
     * Characters that UriParser.encode escapes in user names, passwords and domains, so they
     * cannot end or split the user-info part.
     */
    private static final char[] USERINFO_RESERVED = { ':', '@', '/', '?', '#' };
    private FileObject file;
    private String filename;
    private ICredentials credentials;
    /**
     * Null means unknown, and getFile then fills it from the resolved type; otherwise a
     * constructor sets it.
     */
    private Boolean isdir;
    private FileSystemOptions options= new FileSystemOptions();


    /**
     * Constructor used to be more efficient after filesystemmanager is already resolved filename with credentials
     * @param fileobject
     */
    public FileNameObject(FileObject fileobject, FileSystemOptions options)
    {
        // Leaves the directory flag unknown, so it is later taken from the file type.
        this(fileobject,null, options);
    }
    
    /**
     * Constructor used to be more efficient after filesystemmanager is already resolved filename with credentials
     * @param fileobject
     */
    public FileNameObject(FileObject fileobject, Boolean isdir, FileSystemOptions options)
    {
        file = fileobject;
        // The name comes from the already resolved object and no credentials are kept; any user
        // info is whatever that URI holds.
        filename =  fileobject.getName().getURI();
        credentials = null;
        this.isdir = isdir;
        this.options = options;
        setupSambaSecurity(filename);
    }

    /**
     * 
     * @param filename To be resolved by the filesystem manager
     * @param credentials optional and can be null if not needed.
     * @param options 
     */
    public FileNameObject(String filename,ICredentials credentials, FileSystemOptions options)
    {
        this.credentials = credentials;
        // The rewrite happens before anything else reads filename, so the directory test, equality
        // and resolution all use the rewritten URI.
        this.filename = this.appendWindowsCredentialsToURL(filename);
        file = null;
        // Only a trailing slash marks a directory here. A folder given without one counts as a
        // file in isDirectory even after getFile, because getFile fills the flag only when it is
        // null.
        this.isdir = this.filename.endsWith("/");
        this.options = options;
        this.setupSambaSecurity(this.filename);
    }
    


    @Override
    public FileObject getFile() throws BaseFileException 
    {
        if (file == null)
        {
            try 
            {
                // Resolution happens once; later calls return the cached object.
                file = OnResolveFileSystemManager.getManager(false).resolveFile(filename, options);
                if (isdir == null)
                {
                    isdir = file.getType() == FileType.FOLDER;
                }
            } 
            catch (FileSystemException e) 
            {
                throw new BaseFileException("Unable to resolve file name["+this+"]", e);
            }
        }
        return file;
    }


    protected String appendWindowsCredentialsToURL(String filename)
    {
        //Normalize back slashes in URI string.
        filename=filename.replace("smb:\\\\", "smb://");
        
        // Without credentials the URI is returned with only the smb:\\ prefix changed, so any
        // other backslashes stay.
        if (credentials== null)
        {
            //Nothing needs to be done return the default
            return filename;
        }
        
        Pattern s = Pattern.compile("(^smb://)(.*?)(/.*)");
        Matcher m = Pattern.compile("smb://.*?:.*?@").matcher(filename);
        if (m.find())
        {
            //we already have credentials encoded return the URI
            return filename;
        }
        
        //now check if we have a windows style URI
        filename=filename.replace("\\","/"); 
        if (s.matcher(filename).matches())
        {
            s = Pattern.compile("(^smb://)");
            // Splitting on the leading scheme gives an empty first element, with the host-and-path
            // remainder in parts[1].
            String[] parts = s.split(filename);
            final String username;
            final String pass;

            // The user info is percent-encoded, so reserved characters such as @ : / stay inside it.
            username=UriParser.encode(credentials.getUsername(), USERINFO_RESERVED);
            pass = UriParser.encode(credentials.getPassword(), USERINFO_RESERVED);
            if (IWindowsCredentials.class.isAssignableFrom(credentials.getClass()))
            {
               // A null domain adds nothing; otherwise the encoded domain and a backslash come
               // before the user name. The backslash is added after the slash conversion, so it
               // stays.
               String domain = (((IWindowsCredentials)credentials).getDomain() == null) ? "" : UriParser.encode(((IWindowsCredentials)credentials).getDomain(), USERINFO_RESERVED) +"\\"; 
               filename="smb://"+domain+username+":"+pass+"@"+parts[1].replace("\\","/");
            }
            else
            {
                filename="smb://"+username+":"+pass+"@"+parts[1].replace("\\","/");
            }
        }
        
        return filename;
    }
    
    private void setupSambaSecurity(String filename)
    {
       // No additional setup is performed.
    }
    
    @Override
    public String toString()
    {
        Matcher m = URIPATTERN.matcher(filename);
        // The local copy shadows the field, so the result starts as the full name and is shortened
        // only on a match; a name without "@" is returned unchanged.
        String filename = this.filename;
        if (m.matches())
        {
            if (m.groupCount() == 3)
            {
                String uri = m.group(1);
                String path = m.group(3);
                filename=uri+path;
            }
        }
        return filename;
    }

    @Override
    public int compareTo(IFileNameObject o) 
    {
        // Ordering ignores case, and because toString drops the user info it also ignores
        // credentials written in the URI.
        return this.toString().compareToIgnoreCase(o.toString());
    }

    @Override
    public IFileNameObject[] getChildren() throws BaseFileException 
    {
        IFileNameObject[] obj = new FileNameObject[0];
        try 
        {
            // Listing is refused before any resolution when the flag says file; for the string
            // constructor that means any URI without a trailing slash.
            if (!isDirectory())
            {
                throw new BaseFileException("File is not a directory ["+this+"]");
            }
            FileObject[] children = this.getFile().getChildren();
            obj=new FileNameObject[children.length];
            for (int i=0; i< children.length;i++)
            {
                // Children keep the parent's options but get no credentials and an unknown
                // directory flag, which is read from their file type when asked.
                obj[i]=new FileNameObject(children[i],  options);
            }
            return obj;
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to list children.", e);
        }
    }


    /**
     * The file field is set lazily by getFile, so it is left out of the hash, which stays the same
     * after the first resolution.
     */
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((credentials == null) ? 0 : credentials.hashCode());
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FileNameObject))
            return false;
        FileNameObject other = (FileNameObject) obj;
        if (credentials == null) 
        {
            if (other.credentials != null)
                return false;
        } 
        else if (!credentials.equals(other.credentials))
            return false;
        // Because the lazily set file takes part, an unresolved instance and a resolved one with
        // the same name and credentials are not equal.
        if (file == null) 
        {
            if (other.file != null)
                return false;
        }
        else if (!file.equals(other.file))
            return false;
        if (filename == null) 
        {
            if (other.filename != null)
                return false;
        } 
        else if (!filename.equals(other.filename))
            return false;
        return true;
    }

    @Override
    public boolean canListChildren() 
    {
       return getFile().getFileSystem().hasCapability(Capability.LIST_CHILDREN);
    }


    @Override
    public boolean isFile() throws BaseFileException 
    {
        try 
        {
            return getFile().getType() == FileType.FILE;
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return isFile", e);
        }
    }

    @Override
    public boolean isDirectory() throws BaseFileException 
    {
        try 
        {
            if (isdir != null)
            {
                return isdir;
            }
            // Reached only when the flag is unknown, which happens only for instances built from a
            // FileObject, so file is set here.
            return file.getType() == FileType.FOLDER;
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return isDirectory", e);
        }
    }

    @Override
    public String getURI() 
    {
        String uri = this.getFile().getName().getURI();
        if (isDirectory() && !(uri.endsWith("/")) )
        {
            uri = uri+"/";
        }
        return uri;
    }

    @Override
    public boolean delete() throws BaseFileException 
    {
        try 
        {
            // SELECT_ALL removes the file and, for a folder, everything below it. The method then
            // returns true, so failures show up only as the exception.
            this.getFile().delete(Selectors.SELECT_ALL);
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to Delete File["+this+"]", e);
        }
        return true;
    }

    @Override
    public InputStream getInputStream() throws BaseFileException 
    {
        try 
        {
            return this.getFile().getContent().getInputStream();
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return InputStream["+this+"]", e);
        }
    }

    @Override
    public boolean exists() throws BaseFileException 
    {
        try 
        {
            return this.getFile().exists();
        } 
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return exists["+this+"]", e);
        }
    }

    @Override
    public FileName getName() throws BaseFileException 
    {
        return getFile().getName();
    }

    @Override
    public boolean canDelete() throws BaseFileException
    {
        return getFile().getFileSystem().hasCapability(Capability.DELETE);
    }

    @Override
    public boolean canCreate() throws BaseFileException
    {
        return getFile().getFileSystem().hasCapability(Capability.CREATE);
    }

    @Override
    public FileObject getParent() throws BaseFileException 
    {
        try 
        {
            return this.getFile().getParent();
        } catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return parent["+this+"]", e);
        }
    }

    @Override
    public long getLastModifiedTime() throws BaseFileException 
    {
        try 
        {
            return this.getFile().getContent().getLastModifiedTime();
        } catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to return last modified time["+this+"]", e);
        }
    }

    @Override
    public String getBaseName() throws BaseFileException 
    {
        return getFile().getName().getBaseName();
    }

    @Override
    public long getSize() throws BaseFileException 
    {
        try 
        {
            return this.getFile().getContent().getSize();
        } catch (FileSystemException e)
        {
            throw new BaseFileException("Unable to return size["+this+"]", e);
        }
    }
    

    @Override
    public synchronized void refresh() throws BaseFileException
    {
        try 
        {
            getFile().refresh();
            // getFile runs first, so file is set here. Clearing the manager's cache for this file
            // system keeps later resolutions from reusing cached objects.
            file.getFileSystem().getFileSystemManager().getFilesCache().clear(file.getFileSystem());
        }
        catch (FileSystemException e) 
        {
            throw new BaseFileException("Unable to refreash file["+this+"]", e);
        }
    }

    @Override
    public FileSystemOptions getOptions() throws BaseFileException
    {
        return options;
    }
}
