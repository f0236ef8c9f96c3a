/*
 * Holds only an id string, in a public field named _id.
 */
package nl.alvinor.socie.model;

public class ObjectId {
    public String _id;
}
