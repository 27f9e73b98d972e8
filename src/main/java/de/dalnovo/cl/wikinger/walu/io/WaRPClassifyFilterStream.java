/*
 * Lets through only paragraphs styled "fn" (in any case) that have more than one annotation; a
 * null annotation list is rejected.
 */
package de.dalnovo.cl.wikinger.walu.io;

public class WaRPClassifyFilterStream extends WaRPFilterStream
{

    public WaRPClassifyFilterStream(IWaRPStream wrpStream)
    {
        super(wrpStream);
    }


    @Override
    protected boolean filterCondition(WaluRichParagraph wrp)
    {
        return wrp.getStyleKey().equalsIgnoreCase("fn") && wrp.getAnnotList()!= null && wrp.getAnnotList().size()>1;
    }

}
