/*
 * Sets up a download source that uses DebugSource and DebugWebReader and switches off link
 * pooling. Putting a link into the pool does nothing, and adding one reports success without
 * storing it.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;

public class DebugSourceDown extends SourceDown
{
    public DebugSourceDown()
    {
        source = new DebugSource();
        this.wread = new DebugWebReader();
        System.out.println("-----new DebugSourceDown");
    }

    /**
     * Uses the given source in place of a new DebugSource; the reader is still a new
     * DebugWebReader.
     */
    public DebugSourceDown(Source s)
    {
        source = s;
        this.wread = new DebugWebReader();
        System.out.println("-----new DebugSourceDown");
    }

    @Override
    public void putLinkToPool(Link link)
    {
    }

    /**
     * Returning true makes every add look accepted, even though the link is discarded.
     */
    @Override
    public boolean addLinkToPool(Link l)
    {
        return true;
    }

}
