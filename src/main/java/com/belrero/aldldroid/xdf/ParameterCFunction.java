package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class ParameterCFunction extends Function {
	final XdfMath owner;
	ParameterCFunction(XdfMath This, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = This;
	}

	@Override
	public double apply(double ... parameters) {
		// Returns the owner's currentCol as is and ignores any arguments passed.
		return (double)owner.currentCol;
	}
}
