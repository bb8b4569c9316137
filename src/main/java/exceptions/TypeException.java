package exceptions;

/** A block whose type cannot be found; unchecked, as PythonUtils throws it undeclared. */
public class TypeException extends RuntimeException {

	public TypeException(String message) {
		super(message);
	}
}
