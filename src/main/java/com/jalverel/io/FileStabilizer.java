/*
 * Holds one process-wide set of wait settings in static fields and uses them to hold back a job
 * until its source files are ready. init stores the settings. sleepUntilStableOrTimeOut polls one
 * file until its modified time and size stop changing, while retryOrTimeout and minSourceOrTimeout
 * rescan an ISourceFileLocation until enough files match the filter, up to a retry count. Every
 * wait goes through sleepOrTimeout, which fails once retryUntil has passed. Rescans empty the
 * location's found list, fetch the file system manager anew and refill the list through
 * setFilteredSources. Failures are reported as ExecuteException.
 */
package com.jalverel.io;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.batch.jobs.ISourceFileLocation;
import com.jalverel.io.filter.BaseIOFileFilter;

import java.util.Date;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.Logger;

public abstract class FileStabilizer 
{
    protected static final Logger logger = Logger.getLogger(FileStabilizer.class);
    
    /**
     * Shared by all callers. Until init runs they are zero, which turns off the stability check,
     * the retry loops and the source limits, and makes the default wait zero seconds.
     */
    public static int stableDelaySeconds=0;
    public static int totalRetryAttempts=0;
    public static int retrySeconds=0;
    /**
     * Null means no deadline; otherwise sleepOrTimeout throws once the current time is after it.
     */
    public static Date retryUntil = null;
    public static int minSources=0;
    public static int maxSources=0;
    
    public static synchronized void init(int stabledelayseconds, int retryattempts, int retryseconds,  Date retryuntil, int minsources, int maxsources)
    {
        stableDelaySeconds=stabledelayseconds;
        totalRetryAttempts = retryattempts;
        // A zero retry interval becomes 30 seconds.
        retrySeconds = ((retryseconds == 0) ? 30 : retryseconds);
        retryUntil = retryuntil;
        minSources=minsources;
        maxSources=maxsources;
    }
    
    public static void sleepUntilStableOrTimeOut(IFileNameObject source) throws ExecuteException
    {
        // A zero delay skips the check entirely.
        if (stableDelaySeconds == 0)
        {
            return;
        }
        
        boolean stable =false;
        int counter =0;
        if (logger.isDebugEnabled())
        {
            logger.debug("Entering Stability Check for File["+source.getName()+"]");
        }
        
        logger.info("Stablity check enabled for file sleeping ["+ stableDelaySeconds+"] seconds");
        do 
        {
            long currentmodified=source.getLastModifiedTime();
            long currentsize= source.getSize();
            // The sleep also enforces retryUntil. With no attempt limit and no deadline, the loop
            // ends only when the file is stable or an exception arises.
            sleepOrTimeout(stableDelaySeconds);
            // refresh clears cached state, so the second reading comes from the file system rather
            // than repeating the first.
            source.refresh();
            long nowmodified=source.getLastModifiedTime();
            long nowsize= source.getSize();
            if ((currentmodified == nowmodified) && (currentsize == nowsize))
            {
                stable=true;
                logger.info("Source file Modified["+currentmodified+"]["+nowmodified+"], Size["+currentsize+"]["+nowsize+"] passed check.");
            }
            else
            {
                counter++;
                
                // Example with a limit of 3: the third unstable comparison throws, so at most
                // three sleeps happen. With a limit of 0 the loop keeps waiting.
                if (totalRetryAttempts > 0)
                {
                    if (counter >= totalRetryAttempts)
                    {
                        throw new ExecuteException("Stability of File not met and max retry attempts encountered");
                    }
                    logger.info("Source file Modified["+currentmodified+"]["+nowmodified+"], Size["+currentsize+"]["+nowsize+"] is not stable "
                            + " Sleeping for ["+stableDelaySeconds+"] seconds current count["+counter+"], limit["+totalRetryAttempts+"]");
                }
                else
                {
                    logger.info("Source file Modified["+currentmodified+"]["+nowmodified+"], Size["+currentsize+"]["+nowsize+"] is not stable sleeping ["+ stableDelaySeconds+"] seconds");
                }
                
            }
        } while (!stable);
        
    }

    private static void sleepOrTimeout(int seconds) throws ExecuteException
    {
        if (retryUntil !=null )
        {
            // The deadline is checked before sleeping, so the last sleep can end up to the given
            // seconds past retryUntil.
            Date currenttime = new Date(System.currentTimeMillis());       
            if (currenttime.after(retryUntil))
            {
                throw new ExecuteException(2,"No files found using listed sources and timeout at["+retryUntil+ "] occured, current time["+currenttime+"]", null);
            }
        }
        
        //before trying again we need to sleep
        try 
        {
            Thread.sleep(seconds*1000);
        } 
        catch (InterruptedException e) 
        {
            throw new ExecuteException("Issue with sleep waiting on source files.", e);
        }
    }
    
    
    public static void sleepOrTimeout() throws ExecuteException
    {
        sleepOrTimeout(retrySeconds);
    }
    
    
    public static void retryOrTimeout(ISourceFileLocation source, BaseIOFileFilter filter) throws FileSystemException
    {
        // A zero attempt limit turns this wait off even when no files were found.
        if (totalRetryAttempts > 0)
        {
            int filecount = source.getFoundSourceFiles().size();
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Entering Retry method If No files Found.");
            }
            
            int count=0;
            // Example with a limit of 2: counts 0 and 1 each sleep and rescan, and the check at
            // count 2 throws if still nothing is found.
            while (filecount == 0)
            {
                if (count >= totalRetryAttempts)
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info("Retry Limit ["+ totalRetryAttempts+"] reached, minimum source file(s) not found.");
                    }
                    throw new ExecuteException(2,"Minimum Sources Not Found", null);
                }

                
                //before trying again we need to sleep
                if (logger.isInfoEnabled())
                {
                    logger.info("No source files Found["+source.getFoundSourceFiles().size()+"]"+" Sleeping for ["+retrySeconds+"] seconds current count["+count+"], limit["+totalRetryAttempts+"]");
                    if (retryUntil !=null )
                    {
                        logger.info("Will try until ["+retryUntil+ "] or retry limit is reached or file(s) are found.");
                    }
                }
                sleepOrTimeout();
                
                
                //reset any data before initializing from source.
                source.getFoundSourceFiles().clear();
                // The found list is emptied before refiltering, so the new size counts only this
                // scan; this is the same order reloadSources uses.
                OnResolveFileSystemManager.getManager(true);
                source.setFilteredSources(source, filter);
                filecount = source.getFoundSourceFiles().size();
                count ++; 
                
            }
            
            logger.info("Retry Found["+source.getFoundSourceFiles().size()+"]"+ " Files.");
        }
    }
    
    /**
     * After the minimum check, checkmaxlimit with a positive maxSources adds a final check. The first reload sleeps.
     * If fewer than max are found, there is one more sleep, then a second reload that sleeps
     * again. Only a final count above max fails. For example, with max 5, finding 3 and then 6
     * throws.
     */
    public static void minSourceOrTimeout(ISourceFileLocation source, BaseIOFileFilter filter,boolean checkmaxlimit) throws FileSystemException
    {
        // The minimum check runs first and can throw before any maximum check.
        minSourceOrTimeout(source, filter);
        
        
        if (checkmaxlimit && maxSources > 0)
        {
            logger.info("Checking for Max  Source limit ["+maxSources+"]");
            
            try 
            {   
                // Each reload first sleeps retrySeconds, so a run that first finds fewer than max
                // waits three intervals in all, and otherwise two.
                int filecount = reloadSources(source, filter);

                if (filecount < maxSources)
                {
                    logger.info("Max Source limit ["+maxSources+"] not met sleeping for final check");
                    sleepOrTimeout();
                }
                
                //check to see if we now have all the sources matching the filter that exist at the time of this method!
                filecount = reloadSources(source, filter);
                    
                if (logger.isDebugEnabled())
                {
                    logger.debug("Files Found after sleep["+filecount+"]");
                }
               
                // Only an excess fails; ending below the maximum is accepted.
                if (filecount > maxSources)
                {
                    throw new ExecuteException(2,"Max file count exceeded, max limit of ["+maxSources+"] with total found ["+filecount+"]", null);
                }
               
                logger.info("Max file count of ["+maxSources+"] with total found ["+filecount+"] is within limits");
                
            } 
            catch (ExecuteException e) 
            {
                // The max-exceeded and timeout errors are thrown inside the try, so they are also
                // caught here and rethrown wrapped, with this message and the original as cause.
                throw new ExecuteException("Issue with sleep waiting on source files.",e);
            }
        }
    }

    
    public static void minSourceOrTimeout(ISourceFileLocation source, BaseIOFileFilter filter) throws FileSystemException
    {
        if (minSources > 0)
        {
            int filecount = source.getFoundSourceFiles().size();
            // Without a configured attempt limit, three reloads are allowed.
            int count=0;
            
            //use a default of 3 retry attempts when none are configured
            final int retryAttempts = (totalRetryAttempts == 0 ) ? 3 : totalRetryAttempts;
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Entering Retry Move If No files Found.");
            }
            
            // Example with minSources 2, three attempts and nothing found: three reloads each
            // sleep retrySeconds, then the check at count 3 throws with code 2.
            while (filecount < minSources)
            {
                if (count >= retryAttempts)
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info("Retry Limit ["+ retryAttempts+"] reached, minimum source file(s) not found.");
                    }
                    throw new ExecuteException(2,"Minimum Sources Not Found", null);
                }
                
                //before trying again we need to sleep
                if (logger.isInfoEnabled())
                {
                    // The count logged is the one from before this pass's reload.
                    logger.info("Minimum Sources ["+ minSources+"] Not Found, Found["+source.getFoundSourceFiles().size()+"]"+" Sleeping for ["+retrySeconds+"] seconds current count["+count+"], limit["+retryAttempts+"]");
                    if (retryUntil !=null )
                    {
                        logger.info("Will try until ["+retryUntil+ "] or retry limit is reached or file(s) are found.");
                    }
                }
                try 
                {
                    filecount = reloadSources(source, filter);
                    
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Files Found after sleep["+source.getFoundSourceFiles()+"]");
                    }
                } 
                catch (ExecuteException e) 
                {
                    // Timeouts from the sleep and wrapped FileSystemExceptions from the reload are
                    // rethrown with this message, while the limit failure above is not wrapped.
                    throw new ExecuteException("Issue with sleep waiting on source files.",e);
                }
                    
                count ++;
                
            }
            logger.info("Minimum Sources ["+ minSources+"]  Found["+source.getFoundSourceFiles().size()+"]");
        }
    }

    /**
     * Shared by both limit checks: it sleeps, rescans into an emptied list and returns the new
     * count, turning FileSystemException into ExecuteException.
     */
    private static int reloadSources(ISourceFileLocation source, BaseIOFileFilter filter) throws ExecuteException
    {

        try 
        {
            sleepOrTimeout();
            //reset any data before initializing from source.
            source.getFoundSourceFiles().clear();
            OnResolveFileSystemManager.getManager(true);
            source.setFilteredSources(source, filter);
            int filecount = source.getFoundSourceFiles().size();
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Files Found after sleep["+source.getFoundSourceFiles()+"]");
            }
            
            return filecount;
        } 
        catch (FileSystemException e)
        {
            throw new ExecuteException("Issue with sleep waiting on source files.",e);
        }
       
    }
}
