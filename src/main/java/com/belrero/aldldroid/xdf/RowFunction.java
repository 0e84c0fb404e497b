package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class RowFunction extends Function {
	final XdfMath owner;
	RowFunction(XdfMath math, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = math;
	}

	@Override
	public double apply(double ... parameters) {
		// Returns the owner's currentRow as is and ignores any arguments passed.
		return (double)owner.currentRow;
	}
}
