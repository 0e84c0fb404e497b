/*
 * Binds an equation to a constant, or to a table and axis pair, and computes a value from a raw
 * number. setEquation compiles the text into an Evaluator and registers named functions that are
 * each given this instance. evaluate fills every declared variable on each call, then runs the
 * compiled expression. evaluateAt first stores the current column and row in package-visible
 * fields, which are in reach of functions in this package that hold this instance. Variables must
 * be added before setEquation, because only ids present at parse time are declared to the parser.
 */
package com.belrero.aldldroid.xdf;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.color.BinaryFile;
import com.belrero.aldldroid.expression.EquationParser;
import com.belrero.aldldroid.expression.Evaluator;

import java.util.ArrayList;

/**
 * This class represents a XDF Math object
 *
 */
public class XdfMath {
    private static final String LOG_TAG = "XdfMath";

    private String            equation;
    private final ArrayList<XdfMathVar> vars = new ArrayList<>();
    /**
     * These hold the zero-based position of the evaluation in progress and are overwritten by
     * every evaluateAt call.
     */
    int                       currentCol;
    int                       currentRow;
    XdfConstant               constant;
    XdfTable                  table;
    XdfAxis                   axis;
    /**
     * This is the cell this math applies to. XdfAxis.findMath compares col and row against
     * coordinates shifted up by one, so they are one-based there.
     */
    private int               col;
    private int               row;
    private Evaluator         expression;

    public XdfMath(XdfConstant constant) {
        this.constant = constant;
    }

    public XdfMath(XdfTable table, XdfAxis axis) {
        this.table = table;
        this.axis = axis;
    }

    public void addVar(XdfMathVar var) {
        this.vars.add(var);
    }

    public int getCol() {
        return col;
    }

    /**
     * The result is 0 when no equation has compiled, because expression is still null, and also
     * when evaluation throws. Variable values stay in the expression between calls, and each call
     * rewrites them in list order.
     */
    public float evaluate(float rawValue) {
        double returnValue = 0;
        if (expression == null) {
            return (float) returnValue;
        }
        for (XdfMathVar var : vars) {
            switch (var.getType()) {
                case NATIVE:
                    // Every NATIVE variable receives the same raw value.
                    expression.setVariable(var.getId(), rawValue);
                    break;
                case LINK:
                    // A missing linked constant sets the variable to 0 and logs the id, so
                    // evaluation goes on with that zero.
                    XdfConstant linkedConstant = ALDLdroid.getInstance().getXdf().getConstant(var.getLinkHashId());
                    if (linkedConstant != null) {
                        expression.setVariable(var.getId(), linkedConstant.getScaledValue());
                    } else {
                        expression.setVariable(var.getId(), 0);
                        Log.e(LOG_TAG, String.format("Invalid linked hash id %s", var.getLinkHashId()));
                    }
                    break;
                case ADDRESS:
                    // Builds a one-element descriptor from the variable's address, flags and size
                    // so that BinaryFile reads exactly one value of that width at that address.
                    XdfEmbeddedData embedded = new XdfEmbeddedData();
                    embedded.setBaseAddress(var.getAddress());
                    embedded.setTypeFlags(var.getFlags());
                    embedded.setElementSizeBits(var.getSizeInBits());
                    BinaryFile file = new BinaryFile(embedded, 1);
                    file.setPosition(var.getAddress());
                    expression.setVariable(var.getId(), file.readValue());
                    file.close();
                    break;
                default:
                    Log.e(LOG_TAG, "Unsupported variable type: " + var.getType());
                    break;
            }
        }
        // Only these two exception types are caught; either one is logged and the method returns
        // 0.
        try {
            returnValue = expression.evaluate();
        } catch (IllegalArgumentException ie) {
            Log.e(LOG_TAG, "Illegal argument expression", ie);
        } catch (ArithmeticException e) {
            Log.e(LOG_TAG, "Arithmetic exception", e);
        }
        return (float) returnValue;
    }

    /**
     * Stores the position before evaluating, because evaluate itself takes only the raw value.
     */
    public float evaluateAt(int col, int row, float rawValue) {
        currentCol = col;
        currentRow = row;
        return evaluate(rawValue);
    }

    public int getRow() {
        return row;
    }

    public ArrayList<XdfMathVar> getVars() {
        return vars;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * The equation text is stored before parsing. If parsing throws IllegalArgumentException, the
     * error is logged and expression keeps its earlier value, which is null on a first call.
     */
    public void setEquation(String mEquation) {
        this.equation = mEquation;

        try {
            EquationParser parser = new EquationParser(mEquation, ';');
            parser.addFunction(new EmbeddedFunction(this, "ADDRESS", 4));
            parser.addFunction(new ValueFunction(this, "THIS", 0));
            parser.addFunction(new ReadValueFunction(this, "THAT", 4));
            parser.addFunction(new RowFunction(this, "ROW", 0));
            parser.addFunction(new ColumnFunction(this, "COL", 0));
            parser.addFunction(new RowCountFunction(this, "ROWS", 0));
            parser.addFunction(new ColumnCountFunction(this, "COLS", 0));
            parser.addFunction(new CellFunction(this, "CELL", 3));
            parser.addFunction(new IndexFunction(this, "INDEX", 0));
            parser.addFunction(new IndexCountFunction(this, "INDEXES", 0));
            parser.addFunction(new CellAtIndexFunction(this, "CELL", 2));
            // Ids come from the vars present now; a var added later is never declared to the
            // parser.
            for (XdfMathVar var : vars) {
                parser.addVariable(var.getId());
            }
            // TRUE and FALSE are declared as variables before parse and set to 1 and 0 after it,
            // so equations can use them as constants.
            parser.addVariable("TRUE");
            parser.addVariable("FALSE");
            expression = parser.parse();
            expression.setVariable("TRUE", 1);
            expression.setVariable("FALSE", 0);
        } catch (IllegalArgumentException iae) {
            Log.e(LOG_TAG, "Invalid argument exception for XDF equation", iae);
        }
    }

    public String toString() {
        return "XdfMath [mEquation=" + equation + ", mVars=" + vars + ", mCurrentCol=" + currentCol
                + ", mCurrentRow=" + currentRow + ", mAssociatedConstant=" + constant
                + ", mAssociatedTable=" + table + ", mAssociatedAxis=" + axis + ", mCol=" + col
                + ", mRow=" + row + ", mExpression=" + expression + "]";
    }
}
