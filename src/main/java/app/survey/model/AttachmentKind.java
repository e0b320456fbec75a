/*
 * Kinds an AttachmentFile can have; records built from a response and an attachment start as
 * Image.
 */
package app.survey.model;

public enum AttachmentKind {
    Image,
    Unimplemented
}
