/*
 * A symbol element with type code 15 that exposes the Symbol it refers to.
 */
package report.core;

public class SymbolElement extends BaseSymbol implements Typed, Propertied {
	
	private Symbol symbolRef;
	
	public final int type() {
		return 15;
	}
	
	public final Symbol getSymbolRef() {
		return symbolRef;
	}
	
}
