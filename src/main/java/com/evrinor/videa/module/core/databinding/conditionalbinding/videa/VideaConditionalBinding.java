package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import android.text.TextUtils;

import com.evrinor.commonutilities.collections.PrefixTrie;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBinding;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingEvaluationException;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException;

import java.util.Collections;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Default implementation of {@link ConditionalBinding}.
 * <p/>
 * Evaluates conditional expressions with the following grammar:
 * {@code
 *    EXPRESSION ::= CONSTANT | BINDING | ( EXPRESSION ) |
 *                   ! EXPRESSION | EXPRESSION && EXPRESSION |
 *                   EXPRESSION || EXPRESSION | EXPRESSION == EXPRESSION |
 *                   EXPRESSION != EXPRESSION | EXPRESSION <= EXPRESSION |
 *                   EXPRESSION >= EXPRESSION | EXPRESSION < EXPRESSION |
 *                   EXPRESSION > EXPRESSION
 * }
 * <br/>
 * A BINDING is a model binding name wrapped in braces. Any other symbol is a constant; surrounding
 * single or double quotes are removed from it.
 * <p/>
 * The above grammar is translated to an internal binary tree which is evaluated in the
 * {@link #evaluate(DataBinder)} method.
 */
public final class VideaConditionalBinding extends ConditionalBinding
{
    /**
     * List of all supported operators. As new operators are added, add the Operator in the
     * static initializer into the collection via the
     * {@link com.evrinor.commonutilities.collections.PrefixTrie#put(String, Object)} method.
     */
    private static final PrefixTrie<Operator> operators
            = new PrefixTrie<Operator>();

    /**
     * Registers the supported operators by their symbols.
     */
    static
    {
        // Init start symbols with full symbol
        VideaConditionalBinding.operators.put("&&", AndOperator.INSTANCE);
        VideaConditionalBinding.operators.put("==", EqualsOperator.INSTANCE);
        // "<" and "<=" and ">" and ">=" share leading characters, so the prefix lookup in
        // buildTree must prefer the longer symbol or "<=" would split into "<" and "=".
        VideaConditionalBinding.operators.put(">", GreaterThanOperator.INSTANCE);
        VideaConditionalBinding.operators.put(">=", GreaterOrEqualOperator.INSTANCE);
        VideaConditionalBinding.operators.put("<", LessThanOperator.INSTANCE);
        VideaConditionalBinding.operators.put("<=", LessOrEqualOperator.INSTANCE);
        VideaConditionalBinding.operators.put("!", NotOperator.INSTANCE);
        VideaConditionalBinding.operators.put("!=", NotEqualsOperator.INSTANCE);
        VideaConditionalBinding.operators.put("||", OrOperator.INSTANCE);
    }

    /**
     * List of tokens collected while building the conditional tree.
     */
    private final List<String> tokens;

    /**
     * Unmodifiable view of the {@link #tokens} list.
     */
    private final List<String> tokenView;

    /**
     * Root node of the parsed expression tree.
     */
    private final TreeNode root;

    /**
     * Construct the {@link ConditionalBinding} by first parsing the passed in value as an
     * expression tree and then storing the initialized tree for later use upon calling the
     * {@link #evaluate(DataBinder)} method.
     * @param value The conditional expression to employ for the tree building/evaluation.
     * @throws com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException If there was a problem with the passed in value that
     * resulted in either an invalid tree build or what should otherwise not allow the conditional
     * instance to construct.
     */
    VideaConditionalBinding(final String value) throws ConditionalBindingParserException
    {
        // Must run first: buildTree reads the expression back through getExpression.
        super(value);

        // The token list must exist before buildTree runs, because buildTree appends each binding
        // and constant to it.
        this.tokens = new LinkedList<String>();
        this.tokenView = Collections.unmodifiableList(this.tokens);
        try
        {
            this.root = this.buildTree(this.getExpression());
        }
        catch (final EmptyStackException | IllegalStateException e)
        {
            // An operator without its operands
            throw new ConditionalBindingParserException("Malformed condition: " + value);
        }
    }

    /**
     * Check the truth of the conditional expression using the {@link #root} node of the expression
     * tree.
     * @param dataBinder The DataBinder instance populated with the current data source information.
     * @return {@code true} if the expression should move forward; otherwise {@code false}.
     * @throws ConditionalBindingEvaluationException If there is an error in the model data.
     */
    @Override
    public final boolean evaluate(final DataBinder dataBinder)
            throws ConditionalBindingEvaluationException
    {
        return this.root.evaluate(dataBinder.withAutoBrace(true));
    }

    /**
     * Build a binary tree for the conditional expression.
     * @param expression The expression to parse.
     * @return The root of the newly built tree.
     */
    private TreeNode buildTree(final String expression) throws ConditionalBindingParserException
    {
        // An empty expression becomes a single literal "true", so it evaluates as true.
        if (TextUtils.isEmpty(expression))
        {
            return new TreeNode(null, null, new LiteralNode(Boolean.toString(true)));
        }

        // Shunting-yard parse: operators wait on one stack until precedence or a ')' lets them
        // combine operands from the node stack into subtrees.
        final Stack<Operator> operators = new Stack<Operator>();
        final Stack<TreeNode> nodes = new Stack<TreeNode>();
        String comparingValue = expression;
        // Tracks the offset into the original expression only for the invalid-token error message.
        int index = 0;

        while (!TextUtils.isEmpty(comparingValue))
        {
            if (Character.isWhitespace(comparingValue.charAt(0)))
            {
                // drop leading whitespace
                index++;
                comparingValue = comparingValue.substring(1);
                continue;
            }

            // Operators are tried before parentheses, braces and constants, so a constant can
            // never begin with an operator symbol.
            final Operator operator = VideaConditionalBinding.operators.matchPrefix(comparingValue);

            if (operator != null)
            {
                this.pushOperator(operators, nodes, operator);

                comparingValue = comparingValue.substring(operator.getToken().length());
                index += operator.getToken().length();
                continue;
            }

            // We are not dealing with an operator
            switch (comparingValue.charAt(0))
            {
                // Applies every operator back to the nearest '(' marker, then drops the marker so
                // the group becomes one node.
                case ')':
                    index++;
                    comparingValue = comparingValue.substring(1);
                    boolean closed = false;

                    while (!operators.isEmpty())
                    {
                        final Operator pop = operators.pop();

                        if (pop == ParenthesisMarker.INSTANCE)
                        {
                            closed = true;
                            break;
                        }

                        this.applyOperator(nodes, pop);
                    }

                    // A ')' with no open '(' before it is rejected.
                    if (!closed)
                    {
                        throw new ConditionalBindingParserException("Unbalanced parenthesis");
                    }
                    break;
                case '(':
                    index++;
                    comparingValue = comparingValue.substring(1);
                    operators.push(ParenthesisMarker.INSTANCE);
                    break;
                case '{':
                    // bracketIdx ends on the last character before the first '}', or on the last
                    // character if there is none.
                    int bracketIdx = 0;
                    while ((bracketIdx + 1) < comparingValue.length() && (comparingValue.charAt(bracketIdx + 1) != '}'))
                        bracketIdx++;
                    // Zero means the name is empty, as in "{}", or the brace is the last
                    // character.
                    if (bracketIdx == 0)
                    {
                        throw new ConditionalBindingParserException("Unbalanced model binding: " + comparingValue);
                    }

                    // No closing brace was found; for "{abc" bracketIdx stops at 3 and the length
                    // 4 is under 5.
                    if (comparingValue.length() < (bracketIdx + 2) || comparingValue.charAt(bracketIdx + 1) != '}')
                    {
                        throw new ConditionalBindingParserException("Unbalanced model binding: " + comparingValue);
                    }

                    // For "{abc}==1": bracketIdx is 3, the binding name is "abc", and parsing
                    // resumes at "==1".
                    final String modelBinding = comparingValue.substring(1, bracketIdx + 1);

                    nodes.push(new TreeNode(null, null, new ModelBindingNode(modelBinding)));
                    this.tokens.add(modelBinding);
                    comparingValue = comparingValue.substring(bracketIdx + 2);
                    index += bracketIdx + 2;
                    break;
                default: // constant
                    // A constant runs up to the next operator or parenthesis character; spaces
                    // inside it are kept until the trim below.
                    int constantIdx = 0;
                    // Look for start of next symbol
                    while (constantIdx < comparingValue.length())
                    {
                        switch (comparingValue.charAt(constantIdx))
                        {
                            case '!':
                            case '(':
                            case ')':
                            case '&':
                            case '|':
                            case '=':
                            case '<':
                            case '>':
                                break;
                            default:
                                constantIdx++;
                                continue;
                        }
                        break;
                    }
                    // Reached when the first character is a stop character that matched no
                    // operator, such as a lone '&', '|' or '='.
                    if (constantIdx == 0)
                    {
                        throw new ConditionalBindingParserException("Invalid token found at index " + index
                                + ": " + expression);
                    }

                    index += constantIdx;
                    String constant = comparingValue.substring(0, constantIdx);

                    // remove quoting
                    constant = constant.trim();
                    // Trim cannot empty the constant, since leading whitespace was already
                    // skipped, so charAt(0) is in range; "'abc' " becomes "abc".
                    if ((constant.charAt(0) == '\'' && constant.charAt(constant.length() - 1) == '\'')
                            || (constant.charAt(0) == '"' && constant.charAt(constant.length() - 1) == '"'))
                    {
                        constant = constant.substring(1, constant.length() - 1);
                    }

                    nodes.push(new TreeNode(null, null, new LiteralNode(constant)));
                    this.tokens.add(constant);
                    comparingValue = comparingValue.substring(constantIdx);
                    break;
            }
        }

        if (comparingValue.length() > 0)
        {
            // treat any remainder as a model binding
            nodes.push(new TreeNode(null, null, new ModelBindingNode(comparingValue)));
            this.tokens.add(comparingValue);
        }

        // all tokens read, process operators
        while (!operators.isEmpty())
        {
            // Operators left on the stack are applied top first, so the lowest-precedence one
            // becomes the root. A '(' left here was never closed.
            final Operator operator = operators.pop();
            if (operator == ParenthesisMarker.INSTANCE)
            {
                throw new ConditionalBindingParserException("Unbalanced parenthesis");
            }
            this.applyOperator(nodes, operator);
        }

        return nodes.pop();
    }

    /**
     * Apply the passed in {@code operator} to the uppermost nodes on the {@code stack} and push the
     * newly created node into the stack.
     * @param stack The stack to operate on.
     * @param operator The operator to apply.
     */
    private void applyOperator(final Stack<TreeNode> stack, final Operator operator)
    {
        // A unary operator takes a single operand as its left child.
        if (operator instanceof UnaryOperator)
        {
            stack.push(new TreeNode(stack.pop(), null, operator));
        }
        else
        {
            // The right operand is popped first because it was pushed last: for "a<b", second is b
            // and first is a.
            final TreeNode second = stack.pop();
            final TreeNode first = stack.pop();

            stack.push(new TreeNode(first, second, operator));
        }
    }

    /**
     * When pushing a new operator onto the stack, check to assure there is not a higher order of
     * precedence already pushed onto the stack. If there is, operate against the highest
     * precedence before pushing the passed in operator onto the stack.
     *
     * @param operators The operator stack.
     * @param nodes The node stack the popped operators are applied to.
     * @param oper The operator to push.
     */
    private void pushOperator(final Stack<Operator> operators, final Stack<TreeNode> nodes,
                              final Operator oper)
    {
        while (!operators.isEmpty())
        {
            final Operator op = operators.peek();

            // A '(' marker shields earlier operators, so operators inside a group never consume
            // ones outside it.
            if (op == null || op == ParenthesisMarker.INSTANCE)
            {
                // peeking into a parenthesis or bottom, no application possible
                break;
            }

            // A positive result means oper binds tighter than op, as the branch below assumes.
            final int order = oper.comparePrecedence(op);

            // For left-associative operators of equal precedence the earlier one is applied first:
            // "a&&b&&c" becomes "(a&&b)&&c".
            if ((oper.isRightAssociative() || order != 0) && order >= 0)
            {
                // oper binds tighter than op, or equally and is right associative
                break;
            }

            // op binds at least as tightly as oper, so apply op to tree
            operators.pop();
            this.applyOperator(nodes, op);
        }

        // Pushed only after all operators that bind at least as tightly have been reduced.
        operators.push(oper);
    }
}
