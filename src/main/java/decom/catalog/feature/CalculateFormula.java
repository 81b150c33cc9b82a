/*
 * Turns a formula of numbers, single-letter variables, '+', '*' and brackets into an expression
 * string, and later evaluates such a string for given variable values. Formula checks the syntax
 * with Validate, then TotalValue rewrites each innermost bracket group and finally the whole text
 * through CalculateMyFormula. That method uses multipliedBy to fold every product into one numeric
 * factor times variables, writing repeated variables as Math.pow calls. Intermediate text uses
 * '#', '^', '%' and '@' as markers, and '$' marks a failed term, which Formula reports as "Error
 * Syntax". calculatePrice substitutes values into such a string and sums it through fistCalculate,
 * InnerValue and multipliedCaculate.
 */
package decom.catalog.feature;

import android.text.TextUtils;

import decom.catalog.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class CalculateFormula {


    /**
     * Example: "2*a*a+3" passes Validate and comes back as "2.0 *  Math.pow( a , 2 )+3.0". An
     * empty string passes Validate and yields an empty result.
     */
    public String Formula(String formula) {
        String result;
        boolean isAllRight = Validate(formula);
        if (isAllRight) {
            result = TotalValue(formula);
            if (result.contains("$"))
                result = "Error Syntax";
        } else
            result = "Error Syntax";
        return result;
    }

    /**
     * Checks the characters one at a time and stops at the first rule that fails. Digits and '.'
     * are not checked here, so a malformed number is only caught later, when multipliedBy cannot
     * parse it.
     */
    private boolean Validate(String formula) {
        boolean allRight = true;

        // Counts the '(' not yet closed; it must be back to zero at the last character.
        int open = 0;

        if (!TextUtils.isEmpty(formula)) {
            formula = formula.trim();
        }
        char chars[] = formula.toCharArray();
        int cl = chars.length;
        for (int k = 0; k < formula.length(); k++) {
            // an opening bracket must follow an operator or another bracket, must not be last and must not be empty
            if (chars[k] == '(') {
                if ((k > 1 ? chars[k - 1] != '+' && chars[k - 1] != '*' && chars[k - 1] != '(' : k == 1 && chars[0] != '(')
                        || k == cl - 1 || chars[k + 1] == ')') {
                    allRight = false;
                    break;
                }
                open++;
            }
            // A ')' that is not the last character must be followed by '*', '+' or another ')'.
            // Each accepted ')' closes one bracket.
            if (chars[k] == ')' && k <= cl - 1) {
                if (k != cl - 1) {
                    if (k < 1) {
                        allRight = false;
                        break;
                    } else if (chars[k + 1] == '(' || (chars[k + 1] != '*' && chars[k + 1] != '+' && chars[k + 1] != ')') || open < 0) {
                        allRight = false;
                        break;
                    } else {
                        open--;
                    }
                } else {
                    open--;
                }


            }

            // überprüft ob vor und nach dem operator nicht + oder * steht
            if (chars[k] == '*' || chars[k] == '+') {
                // An operator may not start or end the formula, and the next character may not be
                // another operator or a ')'. So "a+*b" and "(a+)" both fail.
                if (k == 0 || k == cl - 1) {
                    allRight = false;
                    break;
                } else if (chars[k + 1] == '*' || chars[k + 1] == '+' || chars[k + 1] == ')') {
                    allRight = false;
                    break;
                }
            }

            // A letter is a whole variable name. It must be followed by '*', '+' or a bracket and
            // preceded by '*', '+' or '('. So a name has exactly one letter, and "ab" or "2a" is
            // rejected.
            if (Character.isLetter(chars[k])) {
                if (k != cl - 1) {
                    if (chars[k + 1] != '*' && chars[k + 1] != '+' && chars[k + 1] != '(' && chars[k + 1] != ')') {
                        allRight = false;
                        break;
                    } else {
                        if (k != 0) {
                            if (chars[k - 1] != '*' && chars[k - 1] != '+' && chars[k - 1] != '(') {
                                allRight = false;
                                break;
                            }
                        }
                    }
                } else {
                    // A letter at the very end only needs an operator before it; a formula made of
                    // a single letter passes.
                    if (k != 0 && chars[k - 1] != '*' && chars[k - 1] != '+') {
                        allRight = false;
                        break;
                    }
                }

            }

            // At the last character every bracket must be closed; for example, "(a+b" ends with
            // one bracket open and is rejected.
            if (k == cl - 1 && open != 0) {

                return false;
            }
        }
        return allRight;

    }

    /**
     * Splits on '+' and folds each product through multipliedBy. Terms containing '#' are bracket
     * groups TotalValue has already rewritten, so they pass through unchanged. With isWholeFormula
     * true the markers become real syntax: '#' and '^' turn into spaces, '%' into '(' and '@' into
     * ')', and trailing '+' signs are stripped. With isWholeFormula false only the final '+' is
     * dropped.
     */
    private String CalculateMyFormula(String formula, boolean isWholeFormula) {
        String localFormul = "";
        formula = formula.trim();
        // A group from TotalValue arrives with its outer brackets, which become spaces here. By
        // the whole-formula pass, no brackets are left.
        formula = formula.replace("(", " ");
        formula = formula.replace(")", " ");
        String[] plusFormula = formula.split("\\+");
        for (int i = 0; i < plusFormula.length; i++) {
            String s = plusFormula[i];
            if (!TextUtils.isEmpty(s)) {
                if (s.contains("#")) {
                    localFormul += plusFormula[i] + "+";
                } else {
                    s = s.trim();
                    s = multipliedBy(s);
                    if (s.contains("$")) {
                        // A '$' from multipliedBy ends the rewrite at once and becomes the whole
                        // result.
                        return "$";
                    }
                    plusFormula[i] = s;
                    localFormul += plusFormula[i] + "+";
                }
            }
        }

        if (isWholeFormula) {
            // The whole formula is rebuilt from plusFormula. Its plain terms were replaced by
            // their folded form above, and its '#' terms kept their text.
            localFormul = "";
            for (String aPlusFormula : plusFormula) {
                localFormul += aPlusFormula + "+";
            }
            localFormul = localFormul.replace('#', ' ');
            localFormul = localFormul.replace('^', ' ');
            localFormul = localFormul.replace('%', '(');
            localFormul = localFormul.replace('@', ')');
            if (!TextUtils.isEmpty(localFormul)) {
                while (localFormul.endsWith("+"))
                    localFormul = localFormul.substring(0, localFormul.length() - 1).trim();


            }

        } else {
            // Drops the single '+' added after the last kept term.
            localFormul = localFormul.substring(0, localFormul.length() - 1);
        }

        return localFormul;
    }

    /**
     * Repeatedly finds an innermost bracket group, rewrites it and restarts the scan, until no ')'
     * is left. For example, "2*(a+a)" becomes "2*#%1.0 * ^a+1.0 * ^a#@ ", which the final pass
     * turns into "2* (1.0 *  a+1.0 *  a )".
     */
    private String TotalValue(String formel) {
        String formulteil = "";
        formel += " ";
        int first = 0;
        for (int k = 0; k < formel.length(); k++) {
            // first keeps the last '(' seen, so the next ')' closes an innermost group.
            if (formel.charAt(k) == '(') {
                first = k;
            } else if (formel.charAt(k) == ')') {
                formulteil = formel.substring(first, k + 1);
                String inner = CalculateMyFormula(formulteil, false);
                String value = "#%" + inner + "#@";
                // String.replace swaps every copy of this group, so identical groups are rewritten
                // in one step.
                formel = formel.replace(formulteil, value);
                if (formel.contains("$")) {
                    return "$";
                }
                first = 0;
                // The rewritten group holds no brackets, so rescanning from the start finds the
                // next innermost group.
                k = 0;
            }

        }
        return CalculateMyFormula(formel, true);

    }

    /**
     * Folds one product: numeric factors are multiplied into one double, and letter factors are
     * counted. For example, "2*a*3*a" gives "6.0 * ^Math.pow% a , 2 @", and "b" alone gives "1.0 *
     * ^b". With several variables, their order follows the HashMap, not the input.
     */
    private String multipliedBy(String formula) {
        formula = formula.trim();

        String[] multipliedFormula = formula.split("\\*");
        double first = 1;
        Map<String, Integer> hashMap = new HashMap<>();
        if (multipliedFormula.length > 0) {
            for (String s1 : multipliedFormula) {
                s1 = s1.trim();
                if (Character.isLetter(s1.charAt(0))) {
                    if (hashMap.get(s1) != null) {
                        hashMap.put(s1, hashMap.get(s1) + 1);
                    } else {
                        hashMap.put(s1, 1);
                    }
                } else {
                    try {
                        // A factor that neither starts with a letter nor parses as a number turns
                        // the whole product into "$".
                        first = first * Double.valueOf(s1);
                    } catch (Exception e) {
                        return "$";
                    }
                }
            }

            String addToFormula = "";
            if (hashMap.size() > 0) {
                for (Map.Entry<String, Integer> pairs : hashMap.entrySet()) {
                    if (pairs.getValue() > 1) {
                        addToFormula += " * ^Math.pow% " + pairs.getKey() + " , " + String.valueOf(pairs.getValue()) + " @";
                    } else {
                        addToFormula += " * ^" + pairs.getKey();
                    }
                }
                formula = String.valueOf(first) + addToFormula;
            } else {
                formula = String.valueOf(first);
            }
        }
        return formula;
    }

    /**
     * Only hashMaps[0] is read. Each key is replaced by its value wherever it stands alone, not
     * next to another letter or digit, so the letters of "Math.pow" are kept.
     */
    public double calculatePrice(Map<String, Double>[] hashMaps, String formel) {

        String stringVale = formel;

        for (Map.Entry<String, Double> pairs : hashMaps[0].entrySet()) {
            stringVale = stringVale.replaceAll("(?<![\\p{L}\\d])" + pairs.getKey() + "(?![\\p{L}\\d])", String.valueOf(pairs.getValue()));
        }
        // Example: with a = 3.0, "2.0 *  Math.pow( a , 2 )+3.0" becomes "2.0 *  Math.pow( 3.0 , 2
        // )+3.0", and fistCalculate returns "21.0".
        stringVale = fistCalculate(stringVale);
        return Constants.stringToDouble(stringVale);

    }

    /**
     * Sums a text with no plain groups left. Brackets become spaces, and each '+' part that holds
     * '*' or Math.pow is reduced by multipliedCaculate. Every part is then read as a double and
     * added.
     */
    private String InnerValue(String myformel) {
        myformel = myformel.trim();
        double result = 0;
        myformel = myformel.replace("(", " ");
        myformel = myformel.replace(")", " ");
        String[] plusFormula = myformel.split("\\+");

        for (String formulteil : plusFormula) {

            if (!TextUtils.isEmpty(formulteil)) {
                if (formulteil.contains("*") || formulteil.contains("Math.pow")) {
                    formulteil = multipliedCaculate(formulteil);
                }

                result += Double.parseDouble(formulteil);
            }
        }
        return Double.toString(result);
    }

    /**
     * Evaluates the plain bracket groups from the inside out, putting each group's sum in its
     * place, then sums what remains. For example, "2* (1.0 *  3.0+1.0 *  3.0 )" becomes "2* 6.0 "
     * and then "12.0".
     */
    private String fistCalculate(String formel) {

        String before_formel = "";
        formel += " ";
        int first = 0;
        for (int k = 0; k < formel.length(); k++) {
            // A '(' right after 'w' opens a "Math.pow(" call, so the scan skips to its ')' and
            // neither bracket is taken for a group.
            if (formel.charAt(k) == '(' && k > 0 && formel.charAt(k - 1) == 'w') {
                k = formel.indexOf(')', k);
            } else if (formel.charAt(k) == '(') {
                first = k;
            } else if (formel.charAt(k) == ')') {
                before_formel = formel.substring(first, k + 1);
                String inner = InnerValue(before_formel);
                // The group is replaced by its value, and the scan restarts to find the next
                // group.
                formel = formel.replace(before_formel, inner);


                first = 0;
                k = 0;
            }

        }

        return InnerValue(formel);


    }

    /**
     * Multiplies the '*' factors of one term, computing any Math.pow factor from its base and
     * exponent. A factor that does not parse as a number counts as zero, which makes the term 0.0.
     */
    private String multipliedCaculate(String formula) {

        formula = formula.trim();

        String[] multipliedFormula = formula.split("\\*");
        double x = 1;
        if (multipliedFormula.length > 0) {
            for (String s1 : multipliedFormula) {
                if (s1.contains("Math.pow")) {

                    // InnerValue has already turned the brackets into spaces, so
                    // "Math.pow 3.0,2.0 " is reduced to "3.0,2.0", then split into base and
                    // exponent.
                    s1 = s1.replace("Math.pow", "");
                    s1 = s1.replace(")", "");
                    String[] simpel = s1.split(",");
                    x *= Math.pow(Double.valueOf(simpel[0]), Double.valueOf(simpel[1]));
                } else {
                    try {
                        x = x * Double.valueOf(s1);
                    } catch (Exception e) {
                        x = x * 0;
                    }
                }
            }
            formula = Double.toString(x);


        }
        return formula;
    }
}
