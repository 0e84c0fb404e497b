package com.belrero.aldldroid.expression;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.function.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an Evaluator for one ADX or XDF equation, on top of exp4j.
 * <p>
 * Definition files separate function arguments with their own character (';' as in
 * "CELL(1;2;0)"), which is given to the constructor and read as exp4j's ','. Declare every
 * variable and function before parse; a name that is neither makes parse fail.
 * <p>
 * exp4j keys functions by name with a fixed argument count, but the same name may be added more
 * than once with different counts (XDF has CELL with 3 and with 2 arguments). So each call in the
 * text is matched to a function by the number of arguments written in it, and renamed to an
 * internal name made of the function name and that count (CELL(1;2;0) is evaluated as
 * CELL__3(1,2,0), CELL(4;1) as CELL__2(4,1)); each added function is registered with exp4j under
 * that internal name. A call whose argument count matches no added function fails to parse. A
 * function taking no arguments may be written with or without its parentheses: THIS or THIS().
 * <p>
 * parse and build throw IllegalArgumentException for a null or blank equation, an undeclared
 * name, a wrong argument count or any other syntax error.
 */
public class EquationParser {

    private final String equation;
    private final char argumentSeparator;
    private final Set<String> variables = new LinkedHashSet<String>();
    /** Added functions, by name and then by argument count. */
    private final Map<String, Map<Integer, Function>> functions = new HashMap<String, Map<Integer, Function>>();

    /**
     * @param equation          the equation text, e.g. "X*0.5+CELL(1;2;0)"
     * @param argumentSeparator the character between function arguments in the text
     */
    public EquationParser(String equation, char argumentSeparator) {
        this.equation = equation;
        this.argumentSeparator = argumentSeparator;
    }

    /**
     * Declares a variable the equation may use; its value is given later through
     * Evaluator.setVariable. A null name is ignored.
     */
    public void addVariable(String name) {
        if (name != null) {
            variables.add(name);
        }
    }

    /**
     * Declares a function the equation may call with function.getNumArguments() arguments.
     * Adding a function with the same name and count again replaces the earlier one.
     */
    public void addFunction(Function function) {
        Map<Integer, Function> byCount = functions.get(function.getName());
        if (byCount == null) {
            byCount = new HashMap<Integer, Function>();
            functions.put(function.getName(), byCount);
        }
        byCount.put(function.getNumArguments(), function);
    }

    /**
     * Parses the equation.
     *
     * @return an evaluator for it, with no variable set yet
     * @throws IllegalArgumentException when the equation is empty or not valid
     */
    public Evaluator parse() {
        if (equation == null || equation.trim().length() == 0) {
            throw new IllegalArgumentException("Equation is empty");
        }
        for (String variable : variables) {
            if (functions.containsKey(variable)) {
                throw new IllegalArgumentException(String.format(
                        "Variable %s has the same name as a function in equation '%s'", variable, equation));
            }
        }

        String text = equation;
        if (argumentSeparator != ',') {
            text = text.replace(argumentSeparator, ',');
        }
        text = renameCalls(text);

        List<Function> exp4jFunctions = new ArrayList<Function>();
        for (Map<Integer, Function> byCount : functions.values()) {
            for (Function function : byCount.values()) {
                exp4jFunctions.add(new FunctionAdapter(internalName(function.getName(), function.getNumArguments()), function));
            }
        }

        Expression expression = new ExpressionBuilder(text)
                .functions(exp4jFunctions)
                .variables(variables)
                .build();
        // build accepts some malformed text, e.g. "1+*", which would only fail when evaluated
        ValidationResult result = expression.validate(false);
        if (!result.isValid()) {
            throw new IllegalArgumentException(String.format(
                    "Invalid equation '%s': %s", equation, result.getErrors()));
        }
        return new Evaluator(expression, equation);
    }

    /**
     * Same as parse.
     */
    public Evaluator build() {
        return parse();
    }

    private static String internalName(String name, int argumentCount) {
        return name + "__" + argumentCount;
    }

    /**
     * Replaces the name of each call to an added function with its internal name for the number
     * of arguments written, adding "()" after a bare name. Numbers are skipped whole so the
     * exponent in "2e5" is not read as a name. The text must already use ',' between arguments.
     */
    private String renameCalls(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        final int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == '.') {
                int start = i;
                while (i < len && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < len && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < len && Character.isDigit(text.charAt(j))) {
                        i = j;
                        while (i < len && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                out.append(text, start, i);
            } else if (Character.isLetter(c) || c == '_') {
                int start = i;
                while (i < len && isNameCharacter(text.charAt(i))) {
                    i++;
                }
                String name = text.substring(start, i);
                Map<Integer, Function> byCount = functions.get(name);
                if (byCount == null) {
                    out.append(name);
                    continue;
                }
                int open = i;
                while (open < len && Character.isWhitespace(text.charAt(open))) {
                    open++;
                }
                boolean hasParentheses = open < len && text.charAt(open) == '(';
                int argumentCount = hasParentheses ? countArguments(text, open) : 0;
                if (!byCount.containsKey(argumentCount)) {
                    throw new IllegalArgumentException(String.format(
                            "Function %s does not take %d argument(s) in equation '%s'", name, argumentCount, equation));
                }
                out.append(internalName(name, argumentCount));
                if (!hasParentheses) {
                    out.append("()");
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isNameCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * Counts the arguments of the call whose '(' is at open: the top-level commas plus one, or 0
     * for empty parentheses.
     */
    private int countArguments(String text, int open) {
        int depth = 0;
        int commas = 0;
        boolean empty = true;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
                if (depth > 1) {
                    empty = false;
                }
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return empty ? 0 : commas + 1;
                }
                empty = false;
            } else if (!Character.isWhitespace(c)) {
                empty = false;
                if (c == ',' && depth == 1) {
                    commas++;
                }
            }
        }
        throw new IllegalArgumentException(String.format("Mismatched parentheses in equation '%s'", equation));
    }

    /**
     * Presents an added function to exp4j under its internal name.
     */
    private static class FunctionAdapter extends Function {
        private final Function function;

        FunctionAdapter(String internalName, Function function) {
            super(internalName, function.getNumArguments());
            this.function = function;
        }

        @Override
        public double apply(double... args) {
            return function.apply(args);
        }
    }
}
