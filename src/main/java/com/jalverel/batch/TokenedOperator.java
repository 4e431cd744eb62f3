package com.jalverel.batch;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.filter.LogicalOperators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenedOperator {
    LogicalOperators operator ;
    long number ;
    /**
     * Parse incoming string argument from the command line
     * They will be in the form of the Characters G T N E Q L
     *     For Equations: 
     *       EQ = Equals  (=)
     *       LT = Less Than (<)
     *       LTE = Less Than Or Equal (<=)
     *       GT = Greater Than (>)
     *       GTE = Greater Than Or Equal (>=)
     *       NEQ = Not Equals ( != )
     * and a number wrapped in curly braces; without an operator EQ is used
     * examples 
     *    GT{5}
     *           greater than 5
     *    {5}
     *           equals 5
     * @param tokenizedstring
     * @throws ExecuteException
     */
    public TokenedOperator(String tokenizedstring) throws ExecuteException {
        init(tokenizedstring) ;
    }
    
    public long getNumber() {
        return number ;
    }
    
    public LogicalOperators getOperator() {
        return operator ;
    }

    
    /**
     * A null input is accepted and leaves operator null and number 0.
     */
    private void init(String tokenizedstring) throws ExecuteException {
        if (tokenizedstring != null) {
            //pattern for operator letters followed by one number wrapped inside {}
            Pattern pattern = Pattern.compile("^([GTNEQL]{0,})(\\{[0-9]{1,}\\})") ;
            Matcher matcher = pattern.matcher(tokenizedstring) ;
            Long number = null ;
            String operator = null ;
            while (matcher.find()) {
                // The number is taken from the braces at the end, so trailing text after the
                // braces leaves number null and throws below.
                Pattern numberPattern = Pattern.compile("(\\{[0-9]{1,}\\})$") ;
                Matcher numberMatcher = numberPattern.matcher(tokenizedstring) ;
                while (numberMatcher.find()) 
                {
                    String numbers = numberMatcher.group();
                    // The digits in braces are parsed as a long; a value beyond the long range
                    // throws NumberFormatException, which the catch below does not handle.
                    number = Long.valueOf(numbers.replace("{", "").replace("}", "")) ;
                    // Whatever remains after removing the braced number becomes the operator name;
                    // "" means EQ.
                    operator = tokenizedstring.replace(numbers, "") ;
                    if (operator != null) {
                        if ("".equals(operator)) {
                            operator = "EQ" ;
                        }
                    } else {
                        operator = "EQ" ;
                    }
                }// end while
                
            }// end while
            // Reached when the start pattern or the trailing braces did not match.
            if (number == null) {
                throw new ExecuteException("Invalid string input of [" + tokenizedstring + "] please check the input", null) ;
            }
            try {
                // Letters must spell an enum constant exactly; "GQ" passes the letter class but
                // fails here.
                this.operator = LogicalOperators.valueOf(operator) ;
                this.number = number ;
            } catch (IllegalArgumentException e) {
                throw new ExecuteException("Invalid string input of [" + tokenizedstring + "] please check the input", null) ;
            }
        }// end if
    }
}
