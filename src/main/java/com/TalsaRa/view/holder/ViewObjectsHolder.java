package com.TalsaRa.view.holder;

/**
 * View Holder object that should hold the view sub-views references and any data objects that might be needed.
 *
 * @param <T> the type of the sub views holder
 */
public class ViewObjectsHolder<T extends ViewHolder> {

    /**
     * Data object that should hold all the data that requires display.
     */
    private Object data;

    /**
     * The sub views holder object that should hold all the view sub-views references.
     */
    private T subviews;

    /**
     * Null until setSubviews is called; AspectItemAdapter sets it once when a row is inflated and
     * reads it back every time that row is reused.
     */
    public T getSubviews() {
        return subviews;
    }

    public void setSubviews(T subviews) {
        this.subviews = subviews;
    }

    /**
     * Get the cell data.
     * @return the data object that should hold all and any data that shuold bne displayed on the view level.
     */
    public Object getData() {

        // Null unless setData was called. It is typed Object, so readers cast it themselves.
        return data;
    }

    /**
     * Set the cell data.
     * @param data the data object that should hold all and any data that shuold bne displayed on the view level.
     */
    public void setData(Object data) {

        this.data = data;
    }
}
