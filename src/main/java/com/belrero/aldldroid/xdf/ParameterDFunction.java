package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class ParameterDFunction extends Function {
	final XdfMath owner;
	ParameterDFunction(XdfMath This, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = This;
	}

	@Override
	public double apply(double ... parameters) {
		// Returns the owner's currentRow as is and ignores any arguments passed.
		return (double)owner.currentRow;
	}
}
