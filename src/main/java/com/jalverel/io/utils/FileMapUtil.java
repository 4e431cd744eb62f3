package com.jalverel.io.utils;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.Logger;

/**
 * Static helpers that split file URIs into path, name, separator and extension, then rewrite
 * destination names from a source name using FIRST/LAST/MID tokens, a {count} token and "*"
 * wildcards.
 */
public class FileMapUtil
{
    protected static final Logger logger = Logger.getLogger(FileMapUtil.class);

    /*
     * HIDE CONSTRUCTOR
     */
    private FileMapUtil()
    {
    }

    /**
     * FileParts is an inner (non-static) class, so every instance needs an enclosing FileMapUtil;
     * this single instance serves as that owner, which also makes FileParts equality depend on
     * sharing it.
     */
    private static FileMapUtil singleton = new FileMapUtil();

    /**
     * The toString values are spliced into regular expressions, so each must stay a plain word
     * with no regex metacharacters.
     */
    private enum TokenParts {
        FIRST
        {
            @Override
            public String toString()
            {
                return "FIRST";
            }
        },
        LAST
        {
            @Override
            public String toString()
            {
                return "LAST";
            }
        },
        MID
        {
            @Override
            public String toString()
            {
                return "MID";
            }
        };
    }

    public static FileMapUtil.FileParts splitFileNameIntoParts(String absFile)
    {
        return singleton.new FileParts(absFile);
    }

    /**
     * A null destination yields an empty path, so the result is relative and holds only the source
     * name and extension.
     */
    public static FileMapUtil.FileParts mapWildCardsInDestination(FileMapUtil.FileParts source, FileMapUtil.FileParts destination)
    {
        String path = "";
        String fileName = "";
        String seperator = "";
        String ext = "";
        /*
         * No destination defined? Ok take the source file and both the parts from it
         */
        if (destination == null)
        {
            // take source file parts and append to destination
            fileName = source.getName();
            seperator = source.getSeparator();
            ext = source.getExtention();
        } else
        {
            // keep the destination path
            path = destination.getPath();
            /*
             * Do the Source and Destination point to the same file? Do no translations and just put the file name into the destination.
             */
            if (source.equals(destination))
            {
                fileName = source.getName();
                seperator = source.getSeparator();
                ext = source.getExtention();
            }
            /*
             * Is the Destination just a folder location? Ok take the source file and both the parts from it
             */
            else if (("".equals(destination.getName()) && "".equals(destination.getExtention())))
            {
                // take source file parts and append to destination
                fileName = source.getName();
                seperator = source.getSeparator();
                ext = source.getExtention();
            } else
            {
                // The destination separator is kept, so a destination without a "." drops the
                // separator even when the source has an extension.
                seperator = destination.getSeparator();
                /*
                 * Are there any wild cards in the file name?
                 */
                if (destination.getName().contains("*"))
                {
                    fileName = destination.getName();
                    // Every "*" is replaced, so "*_*" with source name "a" becomes "a_a".
                    fileName = fileName.replace("*", source.getName());
                } else
                {
                    fileName = destination.getName();
                }
                /*
                 * Are there any wild cards in the file extension?
                 */
                if (destination.getExtention().contains("*"))
                {
                    ext = destination.getExtention();
                    // take what was in source and put the rest into destination
                    ext = ext.replace("*", source.getExtention());
                } else
                {
                    ext = destination.getExtention();
                }
            }
        }
        return singleton.new FileParts(path + fileName + seperator + ext);
    }

    /**
     * Uses replaceAll with a literal replacement; a decimal int contains neither "$" nor "\", so
     * it cannot be read as a group reference. With count 3, "log_{count}" becomes "log_3". The
     * path is left untouched.
     */
    public static FileParts processCountTokenInDestination(FileParts destination, int count)
    {
        String fileName = destination.getName();
        fileName = fileName.replaceAll("\\{count\\}", Integer.toString(count));
        String fileExt = destination.getExtention();
        fileExt = fileExt.replaceAll("\\{count\\}", Integer.toString(count));
        return singleton.new FileParts(destination.getPath() + fileName + destination.getSeparator()
                + fileExt);
    }

    /*
     * Looks at the destination to see if FIRST, LAST, MID tokens are present in any of the parts. Take the source information if the tokens were present.
     */
    public static FileParts processFilePartTokenInDestination(FileParts source, FileParts destination)
    {
        String fileName = destination.getName();
        String fileExt = destination.getExtention();
        String filePath = destination.getPath();

        /*
         * Check path for tokens
         */
        if (filePath.matches(".*?FIRST\\{[0-9].*\\}.*?") || // FIND FIRST{X,Y}
                filePath.matches(".*?LAST\\{[0-9].*\\}.*?") || // FIND LAST{X,Y}
                filePath.matches(".*?MID\\{[0-9].*\\}.*?")) // FIND MID{X,Y}
        {
            if (logger.isDebugEnabled())
                logger.debug("processFilePartTokenInDestination found FIRST or LAST token object in file path");

            // Tokens are applied in the fixed order FIRST, LAST, MID, each pass working on the
            // result of the one before.
            filePath = processFilePartToken(filePath, source.getName(), TokenParts.FIRST, true);
            filePath = processFilePartToken(filePath, source.getName(), TokenParts.LAST, true);
            filePath = processFilePartToken(filePath, source.getName(), TokenParts.MID, true);
        }

        /*
         * Check name for FIRST / LAST tokens
         */
        if (fileName.matches(".*?FIRST\\{[0-9].*\\}.*?") || // FIND FIRST{X,Y}
                fileName.matches(".*?LAST\\{[0-9].*\\}.*?") || // FIND LAST{X,Y}
                fileName.matches(".*?MID\\{[0-9].*\\}.*?")) // FIND MID{X,Y}
        {
            if (logger.isDebugEnabled())
                logger.debug("processFilePartTokenInDestination found FIRST or LAST token object in file name");

            fileName = processFilePartToken(fileName, source.getName(), TokenParts.FIRST, true);
            fileName = processFilePartToken(fileName, source.getName(), TokenParts.LAST, true);
            fileName = processFilePartToken(fileName, source.getName(), TokenParts.MID, true);
        }
        /*
         * Check extension for FIRST/LAST Tokens
         */
        if (fileExt.matches(".*?FIRST\\{[0-9].*\\}.*?") || // FIND FIRST{X,Y}
                fileExt.matches(".*?LAST\\{[0-9].*\\}.*?") || // FIND LAST{X,Y}
                fileExt.matches(".*?MID\\{[0-9].*\\}.*?")) // FIND MID{X,Y}
        {
            if (logger.isDebugEnabled())
                logger
                        .debug("processFilePartTokenInDestination found FIRST or LAST token object in file extention");

            fileExt = processFilePartToken(fileExt, source.getExtention(), TokenParts.FIRST, true);
            fileExt = processFilePartToken(fileExt, source.getExtention(), TokenParts.LAST, true);
            fileExt = processFilePartToken(fileExt, source.getExtention(), TokenParts.MID, true);

        }

        return singleton.new FileParts(filePath + fileName + destination.getSeparator() + fileExt);
    }

    /* -----------------------------------------------------------------
     * Finds First/Last/MID{START,LENGTH} block in input and processes
     * the output.
     * -----------------------------------------------------------------
     */
    private static String processFilePartToken(String input, String filename, TokenParts token, boolean returninput)
    {
        /*
         * Without the selected token in the input, return either the
         * input or the filename unchanged.
         */
        if (!input.matches(".*?" + token + "\\{[0-9].*\\}.*?"))
        {
            if (returninput)
                return input;
            else
                return filename;
        }

        // The reluctant ".*?" stops at the first "}", so each match covers one token block.
        Pattern pattern = Pattern.compile(token + "(\\{[0-9].*?\\})");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find())
        {
            String tokendata = matcher.group(1);
            boolean endofstring = true;
            // does the token match a start of a string or end of a string
            if (input.matches(".*?" + token + "\\{[0-9].*\\}.*?"))
                endofstring = false;
            else
                endofstring = true;

            StringBuffer buf = new StringBuffer();
            buf.append(filename);
            /*
             * Truncate the beginning  of the source name of the parts displaced by start (foo[MID{2,3}]baz.txt)
             */
            if ("MID".equals(token.toString()))
            {
                // if has starting pointer
                Pattern p = Pattern.compile("\\{([0-9]+),([0-9]+)\\}");
                Matcher m = p.matcher(tokendata);
                if (m.find())
                {
                    String startidx = m.group(1);
                    String stringend = m.group(2);
                    // strip the beginning of the string before processing the mask
                    int start = Integer.parseInt(startidx);
                    // Removes the first START characters: "abcdef" with {2,3} leaves "cdef" and
                    // the block becomes {0,3}.
                    buf.delete(0, start);
                    // update the tokendata to use the start of the string buffer
                    // so the rest becomes easy to deal with [{1,2} => [0,2]
                    tokendata = "{0," + stringend + "}";
                    processTokenData(buf, tokendata, endofstring);
                }
            }
            /*
             * reverse the buffer.
             */
            if ("LAST".equals(token.toString()))
            {
                // Reversing lets the same front-anchored cut take characters from the end, and the
                // second reverse puts them back in order.
                buf.reverse();
            }
            // remove the bounds of the string buffer if needed
            processTokenData(buf, tokendata, endofstring);
            /*
             * Un-reverse the buffer
             */
            if ("LAST".equals(token.toString()))
            {
                buf.reverse();
            }
            /* -------------------------------------------------------
             * replace the first token occurrence with the buffer and
             * reset the matcher on the updated input.
             * -------------------------------------------------------
             */
            input = matcher.replaceFirst(Matcher.quoteReplacement(buf.toString()));
            matcher.reset(input);
        }
        return input;
    }

    /*
     * Only processes the buffer about where the tokendata loaded into pattern indicates.
     */
    private static void processTokenData(StringBuffer buf, String tokendata, boolean endofstring)
    {
        Pattern p = null;
        if (endofstring)
            p = Pattern.compile("(." + tokendata + ")$");
        else
            p = Pattern.compile("(^." + tokendata + ")");

        Matcher m = p.matcher(buf.toString());
        while (m.find())
        {
            buf.delete(0, buf.length());
            buf.append(m.group(1));
        }
    }

    /**
     * Converts the destination parts if wild cards or other tokens are present.
     * 
     * @param discoveredSources
     * @param destmapping
     * @return
     * @throws FileSystemException
     * @throws BaseFileException
     */
    public static Map<IFileNameObject, List<IFileNameObject>> buildFilesToProcess(
                                                                                 Collection<IFileNameObject> discoveredSources,
                                                                                 Collection<IFileNameObject> destmapping)
                                                                                                                              throws BaseFileException,
                                                                                                                              FileSystemException
    {

        Map<IFileNameObject, List<IFileNameObject>> filesToProcess = new HashMap<IFileNameObject, List<IFileNameObject>>();
        // process all the destination mapping for wildcards and make
        // sure each source has a mapping to go to, even if its just
        // one destination
        for (IFileNameObject destination : destmapping)
        {
            int[] counter =
            { 0 };
            // process destination parts using the source for each destination
            for (IFileNameObject sourcefile : discoveredSources)
            {
                if (logger.isInfoEnabled())
                    logger.debug("Building destination from source[" + sourcefile + "]");

                String dfile = destination.getURI();

                FileParts mappedDestination = processDestinationFileParts(sourcefile.getURI(),
                                                                          dfile, counter);
                String destFileName = mappedDestination.getFullFilePath();
                // make the destination file object
                IFileNameObject outputFile = BaseFileUtil.buildFileObject(destFileName, null,
                                                                          destination.getOptions());
                if (logger.isDebugEnabled())
                    logger.debug("Setting Destination FileName[" + outputFile + "]");

                // Several destinations append to one list per source, so a source maps to one
                // output for each destination.
                if (filesToProcess.get(sourcefile) == null)
                {
                    List<IFileNameObject> filelist = new ArrayList<IFileNameObject>();
                    filelist.add(outputFile);
                    filesToProcess.put(sourcefile, filelist);
                } else
                    filesToProcess.get(sourcefile).add(outputFile);
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("Mapping Complete Returning Total Files[" + filesToProcess.size() + "]");
        return filesToProcess;
    }

    /**
     * The order is tokens, then count, then wildcards; wildcards run last so "*" is filled in
     * after the token blocks are resolved.
     */
    private static FileParts processDestinationFileParts(String source, String destination,
                                                         int[] counter)
    {
        // split source into parts
        FileParts sourceParts = splitFileNameIntoParts(source);

        // split destination into parts
        FileParts destinationParts = splitFileNameIntoParts(destination);

        // process directives for First or Last directive, if needed
        if (logger.isDebugEnabled())
            logger.debug("processFilePartTokenInDestination");
        FileParts mappedDestination = processFilePartTokenInDestination(sourceParts,
                                                                        destinationParts);

        // process count token
        if (logger.isDebugEnabled())
            logger.debug("processCountTokenInDestination");
        // The post-increment hands the current value and advances the shared array entry for the
        // next source.
        mappedDestination = processCountTokenInDestination(mappedDestination, counter[0]++);

        // process wildcards
        if (logger.isDebugEnabled())
            logger.debug("mapWildCardsInDestination");
        mappedDestination = FileMapUtil.mapWildCardsInDestination(sourceParts, mappedDestination);
        return mappedDestination;
    }

    /**
     * After construction path always ends in "/" and name/extension are never null for a non-null
     * input; the separator is "." or empty.
     */
    public class FileParts
    {
        private String extention;
        private String separator = ".";
        private String name;
        private String path;

        public FileParts(String absfile)
        {
            splitFileParts(absfile);
        }

        public String getExtention()
        {
            return extention;
        }

        public String getName()
        {
            return name;
        }

        public String getSeparator()
        {
            return separator;
        }

        public String getPath()
        {
            return path;
        }

        public String getFullFilePath()
        {
            return path + name + separator + extention;
        }

        protected void splitFileParts(String absfile)
        {
            // split path from file name
            path = absfile.substring(0, absfile.lastIndexOf("/") + 1);
            // A name without "/" gets path "/", so "a.txt" comes back as "/a.txt" from
            // getFullFilePath.
            if (!path.endsWith("/"))
                path = path + "/";

            // just the file name
            String filename = absfile.replace(path, "");

            // test to see if there is a '.' seperator
            int idx = filename.indexOf(separator);
            if (idx != -1)
            {
                /*
                 * A file name containing "*.*." is split at the first "." so the name is everything
                 * before it; otherwise the name and extension are split at the last ".".
                 */
                if (filename.contains("*.*."))
                {
                    name = filename.substring(0, filename.indexOf(separator));
                    // indexOf(name) finds the first occurrence, which starts at 0 because name is
                    // a prefix.
                    extention = filename.substring(filename.indexOf(name) + name.length() + 1,
                                                   filename.length());
                } else
                {
                    name = filename.substring(0, filename.lastIndexOf(separator));
                    extention = filename.substring(filename.indexOf(name) + name.length() + 1,
                                                   filename.length());
                }
            } else
            {
                extention = "";
                name = filename;
                // Without a ".", the separator is cleared so rebuilt paths do not add a trailing
                // dot.
                separator = "";
            }
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((extention == null) ? 0 : extention.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            result = prime * result + ((separator == null) ? 0 : separator.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof FileParts))
                return false;
            FileParts other = (FileParts)obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (extention == null)
            {
                if (other.extention != null)
                    return false;
            } else if (!extention.equals(other.extention))
                return false;
            if (name == null)
            {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (path == null)
            {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            if (separator == null)
            {
                if (other.separator != null)
                    return false;
            } else if (!separator.equals(other.separator))
                return false;
            return true;
        }

        private FileMapUtil getOuterType()
        {
            return FileMapUtil.this;
        }
    }
}
