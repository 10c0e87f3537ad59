/*
 * Declares an empty public class that has only the implicit constructor.
 */
package f.k.a.l.stub;

public class StubPlaceholder {
}
