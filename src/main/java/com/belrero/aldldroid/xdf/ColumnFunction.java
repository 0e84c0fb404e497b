package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class ColumnFunction extends Function {
	final XdfMath owner;
	ColumnFunction(XdfMath math, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = math;
	}

	@Override
	public double apply(double ... parameters) {
		// Returns the owner's currentCol as is and ignores any arguments passed.
		return (double)owner.currentCol;
	}
}
