/*
 * Declares no fields or methods; Instance keeps one in its preprocessor field.
 */
package draridor.model.instance;

public class Preprocessor {

}
