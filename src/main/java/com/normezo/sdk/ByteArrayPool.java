/*
 * Recycles byte arrays up to a total byte budget. Released arrays are kept in two lists.
 * sortedBuffers, in ascending length, serves acquire with the smallest array that fits, and
 * insertionOrder, oldest first, decides which arrays trimToLimit evicts. Both lists and
 * pooledBytes must change together, and the synchronized methods keep them in step.
 */
package com.normezo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool implements Comparator<byte[]> {
    private List<byte[]> insertionOrder = new LinkedList();
    private List<byte[]> sortedBuffers = new ArrayList(64);
    private int pooledBytes = 0;
    private final int maxPoolBytes;

    @Override
    public int compare(byte[] lhs, byte[] rhs) {
        return this.compareBySize(lhs, rhs);
    }

    public ByteArrayPool(int maxPoolBytes) {
        this.maxPoolBytes = maxPoolBytes;
    }

    public synchronized byte[] acquire(int length) {
        int i = 0;

        byte[] buf;
        for(Iterator iterator = this.sortedBuffers.iterator(); iterator.hasNext(); ++i) {
            buf = (byte[])iterator.next();
            if(buf.length >= length) {
                // An array handed out leaves the pool's byte count. A fresh array from the
                // fallback below is never counted.
                this.pooledBytes -= buf.length;
                this.sortedBuffers.remove(i);
                this.insertionOrder.remove(buf);
                return buf;
            }
        }

        buf = new byte[length];
        return buf;
    }

    public synchronized void release(byte[] buf) {
        if(buf != null && buf.length <= this.maxPoolBytes) {
            this.insertionOrder.add(buf);
            int pos = Collections.binarySearch(this.sortedBuffers, buf, this);
            if(pos < 0) {
                pos = -pos - 1;
            }

            this.sortedBuffers.add(pos, buf);
            this.pooledBytes += buf.length;
            // Example: with a budget of 2048 and 1500 bytes pooled, releasing 1000 bytes brings
            // the total to 2500. The oldest array, the 1500-byte one, is then evicted, leaving
            // 1000.
            this.trimToLimit();
        }
    }

    private synchronized void trimToLimit() {
        while(this.pooledBytes > this.maxPoolBytes) {
            byte[] buf = (byte[])this.insertionOrder.remove(0);
            this.sortedBuffers.remove(buf);
            this.pooledBytes -= buf.length;
        }

    }

    public int compareBySize(byte[] lhs, byte[] rhs) {
        return lhs.length - rhs.length;
    }
}
