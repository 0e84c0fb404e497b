package com.belrero.aldldroid.xdf;

import com.belrero.aldldroid.color.BinaryFile;

import net.objecthunter.exp4j.function.Function;

class EmbeddedFunction extends Function {
	EmbeddedFunction(XdfMath math, String name, int numberOfArguments) {
		super(name, numberOfArguments);
	}
	
	@Override
	public double apply(double ... parameters) {

		// Arguments are address, element size in bits, a signed flag and a float flag; each flag
		// counts only when it equals 1.
		int address = (int) parameters[0];
		int elementSize = (int) parameters[1];
		boolean signd = (parameters[2] == 1);
		boolean isfloat = parameters[3] == 1;

		// A fresh descriptor is built on each call. With neither flag set, its type flags stay 0,
		// so the header decides signedness and byte order.
		XdfEmbeddedData embed = new XdfEmbeddedData();
		embed.setBaseAddress(address);
		embed.setElementSizeBits(elementSize);
		
		if (signd) {
			embed.setLsbFirst();
		}
		
		if (isfloat) {
			embed.setSigned();
		}
		
		BinaryFile tempFile = new BinaryFile(embed, 1);
		int tempValue = tempFile.readValue();
		tempFile.close();
		
		return (double) tempValue;
	}
}
