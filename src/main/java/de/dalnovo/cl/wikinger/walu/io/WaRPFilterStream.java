/*
 * Wraps another stream and passes on only paragraphs accepted by the subclass's filterCondition.
 * hasNext pulls and drops paragraphs from the wrapped stream until one matches, then buffers it.
 * nextToken returns the buffered paragraph and clears the flag, so repeated hasNext calls don't
 * skip a match.
 */
package de.dalnovo.cl.wikinger.walu.io;

public abstract class WaRPFilterStream implements IWaRPStream
{

    private IWaRPStream wrpStream;
    private WaluRichParagraph wrp;
    private boolean foundNext = false;


    public WaRPFilterStream(IWaRPStream wrpStream)
    {
        this.wrpStream = wrpStream;
    }


    @Override
    public WaluRichParagraph nextToken()
    {
        if(hasNext()) {
            foundNext = false;
            return wrp;
        }
        return null;
    }


    @Override
    public boolean hasNext()
    {
        while(!foundNext && wrpStream.hasNext()) {
            wrp = wrpStream.nextToken();
            if(filterCondition(wrp)) foundNext = true;
        }
        return foundNext;
    }


    @Override
    public void resetStream()
    {
        // A paragraph buffered before the reset is dropped; the restarted stream yields it again.
        foundNext = false;
        wrpStream.resetStream();
    }


    protected abstract boolean filterCondition(WaluRichParagraph wrp);

}
