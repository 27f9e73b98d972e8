/*
 * Chains one WaRPStream over each non-null path, in array order, as if it were one stream. The
 * constructor and resetStream open the first non-null file. hasNext moves on to later files when
 * the current one is used up. filei always points at the next path to open.
 */
package de.dalnovo.cl.wikinger.walu.io;

public class WaRPMultiFileStream implements IWaRPStream
{

    private String[] inputFilePaths;
    private int filei;
    private boolean createClassifiables;
    private WaRPStream wrpStream = null;


    public WaRPMultiFileStream(String[] inputFilePaths, boolean createClassifiables)
    {
        this.inputFilePaths = inputFilePaths;
        this.createClassifiables = createClassifiables;
        // After the first file is opened, filei points past it, which hasNext relies on.
        filei = 0;
        while(filei < inputFilePaths.length && inputFilePaths[filei] == null)
            filei++;
        if(filei < inputFilePaths.length) {
            wrpStream = new WaRPStream(inputFilePaths[filei], createClassifiables);
            filei++;
        }
        
        System.out.println("Training files: ");
        for(int i=0;i<inputFilePaths.length;i++)
        {
        	if(inputFilePaths[i]!=null)
        		System.out.println(inputFilePaths[i]);
        }
        System.out.println();
    }


    @Override
    public WaluRichParagraph nextToken()
    {
        if(hasNext()) {
            return wrpStream.nextToken();
        }
        else
            return null;
    }


    @Override
    public boolean hasNext()
    {
        if(wrpStream != null && wrpStream.hasNext())
            return true;
        else {
            // Files that yield nothing are passed over in this loop, and null paths only advance
            // filei.
            while(filei < inputFilePaths.length && (wrpStream == null || !(wrpStream.hasNext()))) {

                if(inputFilePaths[filei] != null)
                    wrpStream = new WaRPStream(inputFilePaths[filei], createClassifiables);
                filei++;
            }
            // False once the last file is used up, or when every path is null.
            return wrpStream != null && wrpStream.hasNext();
        }

    }


    @Override
    public void resetStream()
    {
        filei = 0;
        while(filei < inputFilePaths.length && inputFilePaths[filei] == null)
            filei++;
        if(filei < inputFilePaths.length) {
            // Reset builds a new stream for the first file instead of resetting the current one.
            wrpStream = new WaRPStream(inputFilePaths[filei], createClassifiables);
            filei++;
        }
    }

}
