package com.belrero.aldldroid.xdf;

import net.objecthunter.exp4j.function.Function;

class ValueFunction extends Function {
	final XdfMath owner;
	ValueFunction(XdfMath math, String name, int numberOfArguments) {
		super(name, numberOfArguments);
		owner = math;
	}

	@Override
	public double apply(double ... parameters) {

		int rawValue = 0;
		// A constant owner wins. Otherwise the table cell at currentCol, currentRow is used, and with
		// neither the result is 0.
		if (owner.constant != null) {
			rawValue = owner.constant.getRawValue();
		
		} else {
			if (owner.axis == null) {
				return 0;
			}

			rawValue = owner.axis.getRawValue(owner.currentCol, owner.currentRow);
		} 
		

		return (double) rawValue;
	}
}
