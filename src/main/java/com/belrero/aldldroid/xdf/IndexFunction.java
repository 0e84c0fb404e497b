package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class IndexFunction extends Function {
	final XdfMath owner;
	IndexFunction(XdfMath math, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = math;
	}

	@Override
	public double apply(double ... parameters) {

		if (owner.axis == null) {
			return 0;
		}

		// Uses the owner's currentCol and currentRow and ignores the call arguments; gives 0 without a
		// value table.
		return owner.axis.getIndex(owner.currentCol, owner.currentRow);
	}
}
