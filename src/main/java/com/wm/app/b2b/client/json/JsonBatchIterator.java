/*
 * Reads a JSON stream in batches while holding the state that each batch call needs: the parser,
 * the normalized array paths to step through, the current array path, the coder and the iteration
 * counters. getNextBatch hands this object to the coder's getNextBatch, so setCoder must be called
 * before the first batch is requested while hasNext is true. getBatchOutput wraps a batch with a
 * status map built from the counters. close releases the parser and clears hasNext, so later calls
 * yield empty batches.
 */
package com.wm.app.b2b.client.json;

import com.fasterxml.jackson.core.JsonParser;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataJSONCoder;

import java.io.IOException;
import java.util.List;

public class JsonBatchIterator {

    private JsonParser parser;

    private List<String> arrayPaths;

    /**
     * Starts as a fresh JsonFieldPath and can be replaced through setCurrentArrayPath.
     */
    private JsonFieldPath currentArrayPath;

    private IDataJSONCoder coder;

    private boolean isClosed = false;

    private boolean hasNext = true;

    /**
     * Changes only through increaseIteration, which pre-increments and returns the new value, so
     * the first call returns 1.
     */
    private int iteration;

    /**
     * Running sum of every count passed to setNoOfElementsInCurrentIteration.
     */
    private long totalElementsParsed;

    private int noOfElementsInCurrentIteration;

    public JsonBatchIterator(JsonParser parser) {
        this(parser, (List<String>)null);
    }

    public JsonBatchIterator(JsonParser parser, String[] arrayPaths) {
        this(parser, JsonPathUtil.normalizePaths(arrayPaths));
    }

    public JsonBatchIterator(JsonParser parser, List<String> normalizedArrayPaths) {
        this.parser = parser;
        this.arrayPaths = normalizedArrayPaths;
        this.currentArrayPath = new JsonFieldPath();
    }

    public JsonParser getParser() {
        return parser;
    }

    public List<String> getArrayPaths() {
        return arrayPaths;
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public JsonFieldPath getCurrentArrayPath() {
        return currentArrayPath;
    }

    public void setCurrentArrayPath(JsonFieldPath currentArrayPath) {
        this.currentArrayPath = currentArrayPath;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Returns true on the first entry that equals the path's normalized form as an exact string;
     * the list must be non-null when this is called.
     */
    public boolean needToIterateArray(JsonFieldPath path) {
        for (String p : this.arrayPaths) {
            if (p.equals(path.getNormalizedPath())) {
                return true;
            }
        }

        return false;
    }

    public void setCoder(IDataJSONCoder coder) {
        this.coder = coder;
    }

    public IDataJSONCoder getCoder() {
        return coder;
    }

    public int getIteration() {
        return iteration;
    }

    public int increaseIteration() {
        return ++iteration;
    }

    public long getTotalElementsParsed() {
        return totalElementsParsed;
    }

    public int getNoOfElementsInCurrentIteration() {
        return noOfElementsInCurrentIteration;
    }

    /**
     * Also adds the count to the running total, so it should be called once per batch. For batches
     * of 100, 100 and 37 the total becomes 237.
     */
    public void setNoOfElementsInCurrentIteration(int noOfElementsInCurrentIteration) {
        this.noOfElementsInCurrentIteration = noOfElementsInCurrentIteration;
        this.totalElementsParsed += noOfElementsInCurrentIteration;
    }

    public IData getNextBatch(int batchSize) throws IOException {
        if (this.hasNext) {
            return this.coder.getNextBatch(this, batchSize);
        } else {
            // Returned once hasNext is false, so callers still get the same output shape with a
            // zero count.
            return this.getEmptyBatch();
        }
    }

    public IData getEmptyBatch() {
        // Adding 0 leaves totalElementsParsed unchanged.
        setNoOfElementsInCurrentIteration(0);
        return getBatchOutput(null);
    }

    public IData getBatchOutput(IDataMap batch) {
        // A null batch becomes a placeholder with null documents and values and the default array
        // path.
        if (batch == null) {
            batch = new IDataMap();
            batch.put("documents", null);
            batch.put("values", null);
            batch.put("arrayPath", JsonFieldPath.DEFAULT_PATH);
        }

        IDataMap iterationStatus = new IDataMap();
        // Every status value is stored as a string, for example "false", "3", "37" and "237".
        iterationStatus.put("hasNext", Boolean.toString(this.hasNext));
        iterationStatus.put("iteration", Integer.toString(this.iteration));
        iterationStatus.put("numberOfElementsInBatch", Integer.toString(this.noOfElementsInCurrentIteration));
        iterationStatus.put("totalElementsParsed", Long.toString(this.totalElementsParsed));

        IDataMap out = new IDataMap();
        out.put("batch", batch.getIData());
        out.put("iterationStatus", iterationStatus.getIData());

        return out.getIData();
    }

    /**
     * If parser.close throws IOException, the remaining assignments are skipped and the exception
     * is dropped.
     */
    public void close() {
        try {
            if (this.parser != null) {
                this.parser.close();
            }
            // Once the parser is closed, no further batches are available
            this.hasNext = false;
            this.coder = null;
            this.arrayPaths = null;
            this.parser = null;
        } catch (IOException e) {
            // Ignore it.
        }
    }
}
