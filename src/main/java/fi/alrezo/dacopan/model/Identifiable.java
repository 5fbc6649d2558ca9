/*
 * Declares the long id accessor implemented by model classes such as Host and Flow.
 */
package fi.alrezo.dacopan.model;

public interface Identifiable
{
    public long getId();
}
