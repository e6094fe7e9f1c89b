/*
 * Turns report expression text into a tree of ReportTreeNode objects, then evaluates that tree
 * against a ReportContext, carrying every value as text. parse scans characters with an operand
 * stack and an operator stack, folding operators by priority and collecting function arguments
 * between a marker node and the closing parenthesis. getValue runs evaluateNode, which walks
 * children before their parent, while visitNode pops a node's inputs from a shared Stack and
 * pushes its result. Field and aggregate lookups are routed by the label of context.component to
 * data components, bands, crosstabs, columns or the chart painter. The static depth counter is
 * state shared by the ':' name scan and isTokenChar.
 */
package app.expr;

import chart3.ChartItem;
import com.quadebex.common.util.FormatUtil;
import com.quadebex.common.util.MathUtil;
import com.quadebex.common.util.StringUtil;
import log.ExportTarget;
import report.html.Strings;
import report.layout.CrossTabComponent;
import report.layout.DataComponent;
import report.layout.DataComponent2;
import report.layout.DataConnector;
import report.layout.MasterDataComponent;
import report.layout.OrderDataSource;
import report.layout.ReportBand;
import report.layout.ReportColumn;
import report.layout.ReportComponent;
import report.layout.ReportPage;
import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.Stack;

public class ExprParser implements ExportTarget {
	/**
	 * Parenthesis nesting level inside a field name. resetDepth zeroes it before each ':' name is
	 * scanned, and isTokenChar raises and lowers it. Being static, it is shared by every caller;
	 * parse is synchronized, but isTokenChar and resetDepth are public and can also change it.
	 */
	public static int depth = 0;

	public static final String[] COMPARE_OPS = { "<>", "<=", ">=", "<", "=", ">" };
	public static final String[] OPERATORS = { "+", "-", "*", "/", "&&", "||" };
	/**
	 * Node type codes stored in ReportTreeNode.type. FUNCTION, PAREN and OPERATOR nodes wait on
	 * the operator stack while parsing, and the value kinds become leaves. During evaluation a
	 * LITERAL makes operators fall back to text handling, while results of the other types are
	 * tried as numbers first.
	 */
	private static final int FUNCTION = 1;
	private static final int LITERAL = 2;
	private static final int N_CONSTANT = 3;
	private static final int INSTANT_VALUE = 4;
	private static final int META_VALUE = 5;
	private static final int PARAM_VALUE = 6;
	private static final int TOK_PROP_VALUE = 7;
	private static final int ITEM_VALUE = 8;
	private static final int OPERATOR = 11;
	private static final int LOGICAL_VALUE = 13;
	private static final int CURRENT_VALUE = 15;
	/**
	 * PAREN has two roles: on the operator stack it marks an open grouping parenthesis, and on the
	 * operand stack it marks where a function call's arguments begin.
	 */
	private static final int PAREN = 9;
	private static final int NO_SIGN = 10;

	// Function names and their arity (-1 = variable).
	public static final String[] FUNCTION_NAMES = { "page", "pagerow", "totalpage", "today",
			"sum", "count", "groupcount", "grouptotalcount", "totalcount", "max", "min",
			"avg", "if", "this", "contain", "substr", "remainder", "replace", "length",
			"decode", "int", // 20
			"str", "double", "round", "trunc", "ceil", "floor", "abs", "trim", "ltrim",
			"rtrim", "uppercase", "lowercase", // 32
			"initcap", "index", "grouppage", "grouptotalpage", "lpad", "rpad", "lastday",
			"seq", "linkValue", "chartLinkValue", "chartvalue", "linkCategory", // 44
			"chartLinkCategory", "chartcategory", "linkSeries", "chartLinkSeries",
			"chartseries", "thisValue", "thisCategory", "thisSeries", "sumSeries", // 53
			"sumCategory", "format", "firstValue", "lastValue", "concat", "getValue", // 59
			"groupcount2", "grouptotalcount2", "urlencode", "utf8encode", "drmCopyProtect",
			"drmBarcode", "voiceyeImage", "getMetaValue", "seqr", "formatnls", // 69
			"accumsum", "groupaccumsum", "pagesum", "mask", "sqrt", "getMetaValuenls" }; // 75
	/**
	 * Argument counts that line up with FUNCTION_NAMES by index, 76 entries each, with -1 for a
	 * variable count; for example index 12 ("if") holds 3 and index 15 ("substr") holds -1.
	 * visitNode branches on the argCount counted at the closing parenthesis.
	 */
	public static final int[] ARITY = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 3, 0, 2, -1,
			2, 3, 1, -1, 1, // 20
			1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, // 32
			1, 2, 1, 1, 3, 3, 1, 1, 0, 0, 0, 0, // 44
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 1, 2, 2, 1, 1, 1, 1, 0, 0, 1, -1, 1, -1, 1, 2,
			1, 2, 1, -1 };

	/**
	 * Compared after a bare word is trimmed and lowercased, so TRUE or False also become
	 * LOGICAL_VALUE nodes with lowercase text.
	 */
	public static final String[] BOOL_LITERALS = { "true", "false" };

	/**
	 * Parses an expression into a node tree using an operand stack and an
	 * operator stack.
	 * 
	 * @param token
	 *            the expression text
	 * @return the root node, or null for an empty expression
	 */
	public final static synchronized ReportTreeNode parse(String token) {

		if (token == null || token.equals("")) {
			return null;
		}

		ReportTreeNode root = null;
		ReportTreeNode operand = null;
		int itoken = 0;
		// opnd holds finished operands and subtrees plus PAREN argument markers; optr holds
		// pending operators, grouping PAREN nodes, function nodes, and arguments already closed by
		// a comma (marked done).
		Stack opnd = new Stack();
		Stack optr = new Stack();
		// True while the scanner expects an operand; it decides whether + or - is a sign and
		// whether a stray '=' is dropped.
		boolean waitForOperand = true;
		char ch = 0;
		String value = "";
		// Binding priority of the operator being read: 1 for && and ||, 2 for comparisons, 3 for +
		// and -, 5 for * and /.
		int nRegular = 0;

		while (itoken >= 0 && itoken < token.length()) {
			value = "";
			ch = token.charAt(itoken);
			itoken++;
			nRegular = 0;
			switch (ch) {
			case '\n':
			case '\t':
			case '\r':
			case ' ': {
				break;
			}

			// The operator cases fall through on purpose: each tests ch itself, so only the
			// matching case fills value and nRegular, and control then reaches the shared
			// node-building code under '='. For '|' the next character is loaded into ch and the
			// '&' case advances itoken once more, so "||" consumes both characters.
			case '|': {
				if (ch == '|') {
					ch = token.charAt(itoken);
					value = "||";
					nRegular = 1;
				}
			}
			// For "&&" the second '&' is read into ch and skipped by the increment below; the
			// later cases do not match that ch, so value stays "&&".
			case '&':
				if (ch == '&') {
					ch = token.charAt(itoken);
					value = "&&";
					nRegular = 1;
				}
				itoken++;
			case '+':
				if (ch == '+') {
					value = "+";
					nRegular = 3;
				}
			case '-':
				if (ch == '-') {
					value = "-";
					nRegular = 3;
				}
			case '*':
				if (ch == '*') {
					value = "*";
					nRegular = 5;
				}
			case '/':
				if (ch == '/') {
					value = "/";
					nRegular = 5;
				}
			// The value.equals("") guards matter because ch has moved to the next character: for
			// "<>" ch becomes '>' and falls into the '>' case, and for "<=" or ">=" it becomes
			// '='. The guard keeps those later cases from overwriting the two-character operator.
			case '<':
				if (ch == '<') {
					if (value.equals("")) {
						ch = token.charAt(itoken);

						if (ch == '>') {
							value = "<>";
							itoken++;
						} else if (ch == '=') {
							value = "<=";
							itoken++;
						} else {
							value = "<";
						}
						nRegular = 2;
					}
				}
			case '>':
				if (ch == '>') {
					if (value.equals("")) {
						ch = token.charAt(itoken);

						if (ch == '=') {
							value = ">=";
							itoken++;
						} else {
							value = ">";
						}
						nRegular = 2;
					}
				}
				// end of 'case < >'
			case '=': {
				// A lone '=' reached while an operand is expected is dropped by the break below
				// without creating a node, so a leading "=" in an expression is ignored.
				if (ch == '=') {
					if (value.equals("")) {
						value = "=";
						nRegular = 2;
						if (waitForOperand) {
							break;
						}
					}
				}

				// The operator node takes the text and priority gathered by whichever case matched
				// above.
				ReportTreeNode op = new ReportTreeNode(OPERATOR);
				op.text = value;
				op.priority = nRegular;

				// a leading sign becomes a multiplication by +1 or -1
				if (waitForOperand && (value.equals("+") || value.equals("-"))) {
					// Example: in "3*-2" the '-' arrives while waitForOperand is still true, so -1
					// is pushed as an operand and the operator becomes '*' with priority 5. Once
					// the stacks are folded this gives 3 * (-1 * 2).
					operand = new ReportTreeNode(N_CONSTANT);
					operand.text = value + "1";
					opnd.push(operand);

					op.text = "*";
					op.priority = 5;
					// the sign binds to the operand that follows, so no pending operator is built yet
					nRegular = Integer.MAX_VALUE;
				} else {
					// After a binary operator the next token must be an operand. For a sign this
					// flag stays true because the sign's own operand has not been read yet.
					waitForOperand = true;
				}

				try {
					operand = (ReportTreeNode) optr.peek();

					// Folds each pending operator whose priority is at least the new one: it pops
					// the operator, attaches the top two operands (right one first), and pushes
					// the subtree back as an operand. Using >= makes equal priorities
					// left-associative, so in "1-2+3" the '-' is folded before '+' is pushed,
					// giving (1-2)+3. The loop stops at a lower priority, a done argument or any
					// non-operator node, and an empty optr ends it through the caught
					// EmptyStackException.
					while (operand.type == OPERATOR && operand.priority >= nRegular
							&& !operand.done && operand.type != PAREN) {
						operand = (ReportTreeNode) optr.pop();
						operand.addChild((ReportTreeNode) opnd.pop());
						operand.addChild((ReportTreeNode) opnd.pop());
						opnd.push(operand);
						operand = (ReportTreeNode) optr.peek();
					}
				} catch (EmptyStackException ee) {
				}

				optr.push(op);

				value = "";
				break;

			}
			// end of the operator cases
			case '\'': {
				// A quoted literal: characters are copied up to the closing quote, which is then
				// skipped. There is no escape, so a literal cannot contain a quote. For example
				// 'ab' yields LITERAL "ab", and '' yields a LITERAL with no characters.
				operand = new ReportTreeNode(LITERAL);
				ch = token.charAt(itoken);
				StringBuffer sb = new StringBuffer();

				sb.append(value);

				while (ch != '\'' && itoken + 1 < token.length()) {
					sb.append(ch);
					itoken++;
					ch = token.charAt(itoken);
				}

				itoken++;
				value = sb.toString();
				sb = null;
				operand.text = value;
				opnd.push(operand);
				value = "";
				waitForOperand = false;
				break;

			}
			// end of 'case \''
			case '(': {
				try {
					// If the top of optr is a function whose '(' has not been seen, this
					// parenthesis opens its argument list. The function is marked done, and a
					// PAREN marker goes onto the operand stack to fence off its arguments.
					// Otherwise the parenthesis only groups, and a PAREN is pushed on optr. An
					// empty optr throws and falls through to the grouping path.
					operand = (ReportTreeNode) optr.peek();
					if (operand.type == FUNCTION && operand.done == false) {
						operand.done = true;

						operand = new ReportTreeNode(PAREN);
						opnd.push(operand);
						break;
					}
				} catch (EmptyStackException ee) {
				}

				operand = new ReportTreeNode(PAREN);
				optr.push(operand);
				value = "";
				break;

			}
			// end of 'case('
			case ')': {
				try {
					int argCount = 0;
					// Closing parenthesis: first, any pending operators above the matching opener
					// are folded into operands.
					operand = (ReportTreeNode) optr.pop();

					if (operand.type == FUNCTION || operand.type == PAREN) {
					} else {
						while (operand.type == OPERATOR && operand.done == false) {
							operand.addChild((ReportTreeNode) opnd.pop());
							operand.addChild((ReportTreeNode) opnd.pop());
							opnd.push(operand);
							operand = (ReportTreeNode) optr.pop();
						}
					}

					// Arguments parked on optr by earlier commas are moved back onto opnd until
					// the unclosed function or a grouping PAREN is reached. For a grouping
					// parenthesis the enclosed value is already on opnd, so discarding the popped
					// PAREN is all that is needed.
					while (operand.type != FUNCTION || operand.closed == true) {
						if (operand.type == PAREN) {
							break;
						}

						opnd.push(operand);
						operand = (ReportTreeNode) optr.pop();
					}

					if (operand.type == FUNCTION) {
						// Example for f(a,b,c): a and b were parked on optr by the commas and are
						// now back on opnd above c, so opnd holds PAREN, c, b, a. Moving the nodes
						// down to the marker onto optr reverses them, and addChild then receives
						// c, b, a in that order with argCount 3. The marker itself is popped and
						// discarded.
						while (((ReportTreeNode) opnd.peek()).type != PAREN) {
							optr.push((ReportTreeNode) opnd.pop());
							argCount++;
						}

						opnd.pop();

						for (int i = 0; i < argCount; i++) {
							operand.addChild((ReportTreeNode) optr.pop());
						}

						operand.argCount = argCount;
						// closed separates a finished nested call from the one being closed. In
						// f(g(x),y), g is parked on optr by the comma, and at f's ')' the loop
						// above moves it back to opnd because it is already closed.
						operand.closed = true;
						opnd.push(operand);
						waitForOperand = false;
					} else if (operand.type == PAREN) {
					}
				} catch (Exception e) {
					System.out.println("BuildParser Err 134");
				}
				break;

			}
			// end of ')'
			case ',': {
				try {
					// Comma: pending operators of the current argument are folded first, then the
					// finished argument is popped from opnd.
					operand = (ReportTreeNode) optr.peek();
					while (operand.type == OPERATOR && operand.done == false
							&& operand.isFull() == false) {
						operand = (ReportTreeNode) optr.pop();

						try {
							operand.addChild((ReportTreeNode) opnd.pop());
						} catch (Exception e) {
							System.out.println("BuildParser Err 337");
							ReportTreeNode empty = new ReportTreeNode(LITERAL);
							empty.text = "";
							operand.addChild(empty);
						}

						try {
							operand.addChild((ReportTreeNode) opnd.pop());
						} catch (Exception e) {
							System.out.println("BuildParser Err 347");
							ReportTreeNode empty = new ReportTreeNode(LITERAL);
							empty.text = "";
							operand.addChild(empty);
						}

						opnd.push(operand);
						operand = (ReportTreeNode) optr.peek();

					}

					root = (ReportTreeNode) opnd.pop();

					// A marker on top means the argument was empty, as in "f(,x)". The marker is
					// put back, and an empty LITERAL is used as that argument.
					if (root.type == PAREN) {
						opnd.push(root);
						root = new ReportTreeNode(LITERAL);
						root.text = "";
					}

					operand = root;
					// done marks the argument as finished, so the fold loops skip it while it
					// waits on optr, and the ')' handler moves it back to opnd.
					operand.done = true;
					optr.push(operand);
					waitForOperand = true;

					value = "";
				} catch (Exception e) {
					System.out.println("BuildParser Err 368");
				}
				break;

			}
			// end of 'case ,'
			case ':': {
				// ':' starts a field reference, optionally prefixed by [A], [CT], [I] or [M]
				if (token.charAt(itoken) != '[') {
					// A ':' not followed by '[' reads a plain field value.
					operand = new ReportTreeNode(INSTANT_VALUE);
				} else {
					// Bracket prefixes are consumed by fixed skips. After "[A" or "[I" one more
					// character (the ']') is skipped, and after "[C" two more ("T]") are skipped.
					itoken++;
					char prefix = token.charAt(itoken);
					itoken++;

					switch (prefix) {
					case 'A':
						operand = new ReportTreeNode(PARAM_VALUE);
						itoken++;
						break;
					case 'C':
						operand = new ReportTreeNode(TOK_PROP_VALUE);
						itoken++;
						itoken++;
						break;
					case 'I':
						operand = new ReportTreeNode(ITEM_VALUE);
						itoken++;
						break;
					// For "[M" the character after 'M' is skipped, the key up to ']' is collected
					// and "#" is appended. META_VALUE text therefore has the form key#name and is
					// split again at the first '#' during evaluation.
					case 'M':
						operand = new ReportTreeNode(META_VALUE);
						itoken++;
						for (ch = token.charAt(itoken); ch != ']'; ch = token.charAt(itoken)) {
							value += ch;
							itoken++;
						}
						value += "#";
						itoken++;
						break;
					default:
						break;
					}
				}

				// depth must start at zero so that isTokenChar treats separators outside
				// parentheses as the end of the name.
				resetDepth();

				// The name runs until isTokenChar rejects a character: a space, tab, newline,
				// comma, ':', '=', arithmetic sign, "&&" or "||" at depth 0, or a ')' that closes
				// an enclosing call. '<' and '>' are kept, so ":a<3" reads as the single name
				// "a<3". Parenthesised parts are taken whole, so ":f(a+b)" keeps "f(a+b)".
				for (; isTokenChar(token, itoken); itoken++) {
					value += token.charAt(itoken);
				}

				operand.text = value;
				opnd.push(operand);
				value = "";
				waitForOperand = false;
				break;

			}
			default: {

				ReportTreeNode nd;
				// Numbers: a leading digit is followed by any run of digits, '.' or 'E'. A sign
				// after E is not taken, so "1E-3" scans as "1E", '-' and "3".
				if (ch >= '0' && ch <= '9') {
					value += ch;

					if (token.length() > itoken) {
						ch = token.charAt(itoken);

						while (isNumericChar(ch)) {
							value += ch;
							itoken++;
							if (token.length() <= itoken) {
								break;
							}

							ch = token.charAt(itoken);
						}
					}

					nd = new ReportTreeNode(N_CONSTANT);
					nd.text = value;

					opnd.push(nd);
					value = "";
					waitForOperand = false;
					break;

				}

				// Any other character starts a bare word; operator characters do not stop it, so
				// "abc+1" is one word. If the scan meets ')' or ',' or runs off the end of the
				// text, the word becomes a literal. If it stops at '(' or whitespace, the word
				// becomes a function name, and the '(' is left for the next iteration.
				value += ch;

				boolean isFunction = true;
				if (token.length() > itoken) {
					ch = token.charAt(itoken);

					if (ch != ')' && ch != ',') {
						while (!(ch == '(')) {
							value += ch;
							itoken++;
							if (token.length() <= itoken) {
								isFunction = false;
								break;
							} else {
								ch = token.charAt(itoken);
							}

							if (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r') {
								break;
							}

							if (ch == ')' || ch == ',') {
								isFunction = false;
								break;
							}
						}
					} else {
						isFunction = false;
					}
				}

				// Booleans are recognised before the literal/function decision, so "true" followed
				// by a space does not become a function.
				String tmpTxt = value.trim();
				tmpTxt = tmpTxt.toLowerCase();
				if (tmpTxt.equals(BOOL_LITERALS[0]) || tmpTxt.equals(BOOL_LITERALS[1])) {
					nd = new ReportTreeNode(LOGICAL_VALUE);
					nd.text = tmpTxt;
					opnd.push(nd);
					value = "";
					waitForOperand = false;
					break;

				}

				if (!isFunction) {
					nd = new ReportTreeNode(LITERAL);
					nd.text = value;
					opnd.push(nd);
					value = "";
					waitForOperand = false;
					break;

				}

				// The function waits on optr with closed false until its '(' marks it done.
				// waitForOperand stays true, so a following sign is read as unary.
				nd = new ReportTreeNode(FUNCTION);
				nd.text = value;
				nd.argCount = 0;
				nd.closed = false;
				optr.push(nd);
				waitForOperand = true;
				value = "";
			}
			}
		}

		try {
			// At the end each remaining optr node is given the top two operands, or an empty
			// LITERAL when opnd runs short, and pushed back, so the last node left on opnd is the
			// root. For "1+2*3", '*' was pushed above '+' and is folded first, then '+' takes 1
			// and the product.
			while (optr.size() > 0) {
				operand = (ReportTreeNode) optr.pop();

				if (((ReportTreeNode) opnd.peek()).type == PAREN) {
				} else if (((ReportTreeNode) opnd.peek()).type == NO_SIGN) {
				}

				try {
					operand.addChild((ReportTreeNode) opnd.pop());
				} catch (Exception e) {
					System.out.println("BuildParser Err 452");
					ReportTreeNode empty = new ReportTreeNode(LITERAL);
					empty.text = "";
					operand.addChild(empty);
				}

				try {
					operand.addChild((ReportTreeNode) opnd.pop());
				} catch (Exception e) {
					System.out.println("BuildParser Err 462");
					ReportTreeNode empty = new ReportTreeNode(LITERAL);
					empty.text = "";
					operand.addChild(empty);
				}

				opnd.push(operand);
			}

			root = (ReportTreeNode) opnd.pop();
		} catch (Exception e) {
			System.out.println("BuildParser Err 471");
		}
		return root;
	}

	/**
	 * Evaluates a parsed tree and returns the text of the node left on top of the stack. Any
	 * exception gives the empty string, with a message only in debug mode; this includes the empty
	 * stack left by a null tree.
	 */
	public final static String getValue(ReportContext context, ReportTreeNode deftree) {

		String res = "";
		ReportTreeNode root = null;

		try {
			Stack opnd = new Stack();

			evaluateNode(context, deftree, opnd);
			root = (ReportTreeNode) opnd.pop();
			res = root.text;
			root = null;
		} catch (Exception e) {
			if (context.viewer.isDebug) {
				System.out.println("ExprParser.getValue Err");
			}
		}
		return res;
	}

	public final static void resetDepth() {
		depth = 0;
	}

	/**
	 * Decides whether the character at idx still belongs to a field name scanned after ':'. It
	 * updates the shared depth as a side effect, so it must be called once per character, in
	 * order, starting from depth 0. At or past the end of the text it returns false.
	 */
	public static final boolean isTokenChar(String token, int idx) {
		if (idx >= token.length()) {
			return false;
		}

		char ch = token.charAt(idx);

		// These separators end the name only outside parentheses; inside, as in ":f(a,b)", the
		// comma is kept.
		if (ch == 0 || ch == ' ' || ch == ':' || ch == ',' || ch == '=' || ch == '\n'
				|| ch == '\t') {
			if (depth == 0) {
				return false;
			}
		}
		if (ch == '+' || ch == '-' || ch == '*' || ch == '/') {
			if (depth == 0) {
				return false;
			}
		}
		// '(' raises the depth and is kept. A ')' that drops the depth below zero belongs to an
		// enclosing expression, so it ends the name without being consumed.
		if (ch == '(') {
			depth++;
		}

		if (ch == ')') {
			if (--depth < 0) {
				return false;
			}
		}

		// A doubled '|' or '&' ends the name at depth 0; a single one is kept.
		if (token.length() > idx + 1) {
			if (token.charAt(idx + 1) != 0) {
				if ((ch == '|' && token.charAt(idx + 1) == '|')
						|| (ch == '&' && token.charAt(idx + 1) == '&')) {
					if (depth == 0) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Accepts the characters of an unsigned decimal with optional '.' and 'E' but does not check
	 * their order, so "1.2.3" is scanned as one number text.
	 */
	public static final boolean isNumericChar(char c) {
		return (c >= '0' && c <= '9') || c == 'E' || c == '.';
	}// end of 'isNumericChar()'

	/**
	 * Post-order evaluation: for ordinary nodes each child is evaluated first and leaves its
	 * result on opnd, then visitNode pops those results. The functions tested here (sum, count,
	 * max, min, avg, firstValue, lastValue, accumsum, groupaccumsum, pagesum) skip that step.
	 * Their argument subtree is passed unevaluated to the report component. A null node pushes
	 * nothing.
	 */
	public final static void evaluateNode(ReportContext context,
			ReportTreeNode deftree, Stack opnd) {

		if (deftree == null)
			return;

		ChildIterator ti = deftree.childIterator();
		// aggregate functions evaluate their own argument
		if (deftree.type == FUNCTION && (deftree.text.equals(FUNCTION_NAMES[4])
				|| deftree.text.equals(FUNCTION_NAMES[5])
				|| deftree.text.equals(FUNCTION_NAMES[9])
				|| deftree.text.equals(FUNCTION_NAMES[10])
				|| deftree.text.equals(FUNCTION_NAMES[11])
				|| deftree.text.equals(FUNCTION_NAMES[56]) ||deftree.text.equals(FUNCTION_NAMES[57])|| deftree.text.equals(FUNCTION_NAMES[70])|| deftree.text.equals(FUNCTION_NAMES[71]) || deftree.text.equals(FUNCTION_NAMES[72]))) {
			
				visitNode(context, deftree, opnd);

		} else {
			try {
				// ti is never reassigned, so this loop ends only when getChild throws after the
				// last child. That exception is caught and discarded.
				while (ti != null) {
					evaluateNode(context, deftree.getChild(ti), opnd);
				}
			} catch (Exception eee) {
			}
			visitNode(context, deftree, opnd);
		}
	}

	/**
	 * Computes one node's value from the results its children left on opnd and pushes the result.
	 * Arguments are popped in reverse, so the first pop is the last argument pushed. Numbers,
	 * booleans ("true"/"false") and dates all travel as text, and the node type records how
	 * operators treat them. Most function branches catch their own errors and print a message; a
	 * branch that fails before its push leaves no result for that node.
	 */
	public final static void visitNode(ReportContext context, ReportTreeNode root,
			Stack opnd) {
		ReportTreeNode operand = null;
		ReportTreeNode result = null;
		ReportTreeNode p1 = null;
		ReportTreeNode p2 = null;
		ReportTreeNode p3 = null;
		ChartItem ctrlChart;
		int idx = 0;
		double p2v = 0;
		double p1v = 0;
		boolean p2b = false;
		boolean p1b = false;
		int firstParam = 0;
		int secondParam = 0;
		String tmp1 = "";
		// The component label selects which data API answers field and aggregate lookups:
		// "MDC"/"SDC" data components, "CROSSTAB", "TABLE" bands, "CHART" pages, "BC" columns,
		// and, for some group counts, "VMDC"/"VSDC".
		String pageType = context.component.getLabel();
		boolean numeric = true;

		switch (root.type) {
		case FUNCTION: {

			// page: while paging at a page break, the marker text "^page^" is returned instead of
			// a number. When totalKnown is set, the current page is offset by getTotalPage(): with
			// 10 and a current page of "3", the result is "13".
			if (root.text.equals(FUNCTION_NAMES[0])) {
				operand = new ReportTreeNode(N_CONSTANT);

				if (context.viewer.paging && context.isPageBreak()) {
					operand.text = "^page^";
				} else if (context.viewer.totalKnown) {
					operand.text = Integer.toString(context.viewer.getTotalPage()
							+ Integer.parseInt(AxisRenderer.currentPage(context)));
				} else {
					operand.text = AxisRenderer.currentPage(context);
				}

				opnd.push(operand);
			
			} else if (root.text.equals(FUNCTION_NAMES[1])) {
				operand = new ReportTreeNode(N_CONSTANT);
				operand.text = AxisRenderer.currentRow(context);
				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[2])) {
				// totalpage: when the viewer pages or already knows the total, the marker
				// "^totalpage^" is returned; otherwise AxisRenderer.totalPages supplies the count.
				operand = new ReportTreeNode(N_CONSTANT);

				if (context.viewer.paging || context.viewer.totalKnown) {
					operand.text = "^totalpage^";
				} else {
					operand.text = AxisRenderer.totalPages(context);
				}

				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[3])) {
				// today returns the local date and time as text, typed LITERAL so operators
				// concatenate rather than add it.
				operand = new ReportTreeNode(LITERAL);

				operand.text = currentDateTime(context);
				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[4])) {
				// sum to avg: aggregate gets the unevaluated argument subtree and a type code (1
				// sum, 2 count, 3 max, 4 min, 5 avg, and 8 for accumsum below). normalizeNumber
				// then drops a zero fraction, so "42.0" becomes "42".
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 1);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err sum");
				}
			} else if (root.text.equals(FUNCTION_NAMES[5])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 2);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err count");
				}
			} else if (root.text.equals(FUNCTION_NAMES[6])) {
				// groupcount takes its evaluated argument text as the group name; pageType picks
				// the component that does the counting.
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = groupCount(context,
							((ReportTreeNode) opnd.pop()).text, pageType);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err groupcount");
				}
			} else if (root.text.equals(FUNCTION_NAMES[7])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = groupTotalCount(context,
							((ReportTreeNode) opnd.pop()).text, pageType);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err grouptotalcount");
				}
			} else if (root.text.equals(FUNCTION_NAMES[8])) {
				// totalcount takes no argument. An empty LITERAL is passed as the expression with
				// type 2, and totalPage asks its component with the total flag set.
				operand = new ReportTreeNode(N_CONSTANT);
				operand.text = totalPage(context, new ReportTreeNode(LITERAL), pageType, 2);
				operand.text = normalizeNumber(operand.text);
				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[9])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 3);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err max");
				}
			} else if (root.text.equals(FUNCTION_NAMES[10])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 4);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err min");
				}
			} else if (root.text.equals(FUNCTION_NAMES[11])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 5);

					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err avg");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[70])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 8);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
 			
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err accumsum");
				}
			 
			} else if (root.text.equals(FUNCTION_NAMES[71])) {
				// groupaccumsum reads its two children directly. The first child's text, as
				// written and not evaluated, is the group name, and the second child is passed as
				// an expression with type 9.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					ChildIterator ti = root.childIterator();
					p1 = root.getChild(ti);
	 
					p2 = root.getChild(ti);
					operand.text = groupAccumSum(context, p1.text, p2 ,  pageType, 9);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
 			
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err groupaccumsum");
				}
			 
			} else if (root.text.equals(FUNCTION_NAMES[72])) {
				// pagesum hands its argument subtree to pageSum, whose result is normalised like
				// the other aggregates.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
 
					operand.text = pageSum(context, root.getChild(root.childIterator()), pageType );
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
 			
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err pagesum");
				}
			 
			}
			else if (root.text.equals(FUNCTION_NAMES[12])) {
				// if: p1, popped first, is the else value, then p2 the then value, then p3 the
				// condition. Only condition text exactly "true" picks p2, so a quoted 'TRUE' or a
				// number selects the else branch. Both branches were already evaluated by
				// evaluateNode, so a seq() inside either branch still advances its counter.
				try {
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					p3 = (ReportTreeNode) opnd.pop();

					if (p3.text.equals(BOOL_LITERALS[0])) {
						result = p2;
					} else {
						result = p1;
					}

					opnd.push(result);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err if");
				}
			} else if (root.text.equals(FUNCTION_NAMES[13])) {
				// this yields the text of the cell being rendered, as CURRENT_VALUE.
				operand = new ReportTreeNode(CURRENT_VALUE);

				operand.text = currentValue(context);
				opnd.push(operand);
			}
			else if (root.text.equals(FUNCTION_NAMES[58])) {
				// concat joins p2 then p1, so the argument pushed earlier comes first.
				try {
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					result = new ReportTreeNode(LITERAL);

					result.text = p2.text + p1.text;
					opnd.push(result);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err concat");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[14])) {
				// contain is true when the earlier argument includes the later one; an empty
				// search text always yields "true" because indexOf returns 0.
				try {
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					operand = new ReportTreeNode(LOGICAL_VALUE);

					if (p2.text.indexOf(p1.text) != -1) {
						operand.text = "true";
					} else {
						operand.text = "false";
					}

					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err contain");
				}
				// end of 'contain'
			} else if (root.text.equals(FUNCTION_NAMES[15])) {
				// With two arguments, substr returns the text from a zero-based start to the end.
				// With three, the third is an exclusive end clamped to the length, so
				// substr('hello',1,3) gives "el". In the three-argument form a negative start, or
				// a start beyond the end, gives an empty result. A start that does not parse stays
				// 0.
				operand = new ReportTreeNode(LITERAL);

				try {
					if (root.argCount == 2) {
						p2 = (ReportTreeNode) opnd.pop();
						p1 = (ReportTreeNode) opnd.pop();

						try {
							firstParam = Integer.parseInt(p2.text);
						} catch (Exception e) {
							System.out.println("ExprParser.getValue substr(2) Err");
						}

						operand.text = p1.text.substring(firstParam, p1.text.length());
					} else if (root.argCount == 3) {
						p3 = (ReportTreeNode) opnd.pop();
						p2 = (ReportTreeNode) opnd.pop();
						p1 = (ReportTreeNode) opnd.pop();

						try {
							firstParam = Integer.parseInt(p2.text);
						} catch (Exception e) {
							System.out.println("ExprParser.getValue substr(3) Err");
						}

						secondParam = p1.text.length();

						if (firstParam < 0) {
							operand.text = "";
						} else {
							try {
								secondParam = Integer.parseInt(p3.text);
							} catch (Exception e) {
								System.out.println("ExprParser.getValue substr(3) Err");
							}

							if (secondParam > p1.text.length()) {
								secondParam = p1.text.length();
							}

							if (firstParam > secondParam) {
								operand.text = "";
							} else {
								operand.text = p1.text.substring(firstParam,
										secondParam);
							}
						}
					}
				} catch (Exception e) {
					// Any exception from substring, such as a start beyond the text in the
					// two-argument form, returns the whole input text.
					operand.text = p1.text;
					System.out.println("ExprParser.getValue substr Err");
				}

				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[16])) {
				// remainder rounds both operands to the nearest integer before %, so
				// remainder(7.6, 3) is 8 % 3 = "2". A zero divisor throws ArithmeticException and,
				// like unparsable input, gives "0".
				operand = new ReportTreeNode(N_CONSTANT);

				try {
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					operand.text = Integer.toString((int) Math.round(Double
							.valueOf(p2.text).doubleValue())
							% (int) Math.round(Double.valueOf(p1.text).doubleValue()));
				} catch (Exception e) {
					System.out.println("ExprParser.getValue remainder Err");
					operand.text = "0";
				}

				opnd.push(operand);
			} 
			else if (root.text.equals(FUNCTION_NAMES[17])) {
				// replace: p3, p2 and p1 (first to last argument) are passed to StringUtil.replace
				// in that order. An empty p2 skips the call and returns p3 unchanged.
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					p3 = (ReportTreeNode) opnd.pop();

					if (p2.text.equals("")) {
						operand.text = p3.text;
					} else {
						operand.text = StringUtil.replace(p3.text, p2.text, p1.text);
					}

					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err replace");
				}
				// end of 'replace'
			} 
			else if (root.text.equals(FUNCTION_NAMES[18])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = Integer.toString(p1.text.length());
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err length");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[19])) {
				// decode: all arguments are moved from opnd into an ArgStack. The first value
				// taken from it is the subject, followed by search/result pairs, and the first
				// pair whose search value matches supplies the result. With an even argument
				// count, one value remains after the pairs and serves as the default. With an odd
				// count and no match, the subject itself is returned.
				try {
					ArgStack stack = new ArgStack();

					for (int i = 0; i < root.argCount; i++) {
						stack.push((ReportTreeNode) opnd.pop());
					}

					boolean flag = false;

					if (root.argCount > 2) {
						p1 = (ReportTreeNode) stack.pop();

						tmp1 = p1.text;

						// i steps by 2 while below argCount-1. decode(x,1,'a',2,'b','z') has 6
						// arguments, so i takes 1 and 3 (two pairs) and 'z' is left as the
						// default. With 5 arguments the same two pairs are read and nothing
						// remains.
						for (int i = 1; i < root.argCount - 1; i += 2) {
							p2 = (ReportTreeNode) stack
									.pop();

							String tmp2 = p2.text;
							ReportTreeNode value = (ReportTreeNode) stack.pop();
							boolean num1 = false;
							double n = 0;
							double m = 0;

							// The comparison is numeric only when neither side is LITERAL and both
							// parse. A CURRENT_VALUE "1.0" therefore matches the constant 1, while
							// a quoted '1' is compared as text and does not match "1.0".
							if (p1.type != LITERAL && p2.type != LITERAL) {
								try {
									n = Double.valueOf(p1.text);
									m = Double.valueOf(p2.text);
									num1 = true;
								} catch (Exception e) {
									num1 = false;
								}
							}

							if (num1 && (n == m) || !num1 && tmp1.equals(tmp2)) {
								flag = true;
								result = value;
								break;
							}
						}
					}

					if (flag == false) {
						if (root.argCount % 2 == 0) {
							p3 = (ReportTreeNode) stack.pop();
							result = p3;
						}
					}

					if (result == null) {
						result = p1;
					}

					opnd.push(result);

					while (stack.size() > 0) {
						stack.pop();
					}

					stack = null;
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err decode");
				}
				// end of 'decode'
			} else if (root.text.equals(FUNCTION_NAMES[20])) {
				// int truncates toward zero by casting: int(-2.7) gives "-2". Values beyond int
				// range are clamped by the cast, and unparsable text gives "".
				try {
					result = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					result.text = Integer.toString((int) Double.valueOf(p1.text)
							.doubleValue());
				} catch (Exception e) {
					result.text = "";
					System.out.println("ExprParser.visit Err int");
				}

				opnd.push(result);
			} else if (root.text.equals(FUNCTION_NAMES[21])) {
				// str re-types the value as LITERAL, which makes later operators treat it as text:
				// str(1)+str(2) gives "12" instead of 3.
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = p1.text;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err str");
				}

				// end of 'str ()'
			} else if (root.text.equals(FUNCTION_NAMES[22])) {
				// double yields the Double.toString form, so 3 becomes "3.0"; no normalizeNumber
				// is applied here, so the fraction stays.
				try {
					result = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					result.text = Double.toString(Double.valueOf(p1.text)
							.doubleValue());
				} catch (Exception e) {
					result.text = "";
					System.out.println("ExprParser.visit Err double");
				}

				opnd.push(result);
			} else if (root.text.equals(FUNCTION_NAMES[23])) {
				// round(value, digits): p1, popped first, is the digit count. It must parse as an
				// integer, or the outer catch runs and nothing is pushed. A non-numeric value is
				// rounded as 0. trunc, ceil and floor below follow the same steps with their
				// MathUtil counterparts.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					try {
						p2v = Double.valueOf(p2.text);
					} catch (Exception e) {
						p2v = 0;
					}

					firstParam = Integer.parseInt(p1.text);

					try {
						tmp1 = Double.toString(MathUtil.round(
								p2v, firstParam));
					} catch (Exception e) {
					}

					operand.text = normalizeNumber(tmp1);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err round");
				}
				// end of 'round'
			} else if (root.text.equals(FUNCTION_NAMES[24])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					try {
						p2v = Double.valueOf(p2.text);
					} catch (Exception e) {
						p2v = 0;
					}

					firstParam = Integer.parseInt(p1.text);

					try {
						tmp1 = Double.toString(MathUtil.trunc(
								p2v, firstParam));
					} catch (Exception e) {
					}

					operand.text = normalizeNumber(tmp1);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err trunc");
				}
				// end of 'trunc'
			} else if (root.text.equals(FUNCTION_NAMES[25])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					try {
						p2v = Double.valueOf(p2.text);
					} catch (Exception e) {
						p2v = 0;
					}

					firstParam = Integer.parseInt(p1.text);

					try {
						tmp1 = Double.toString(MathUtil.ceil(p2v,
								firstParam));
					} catch (Exception e) {
					}

					operand.text = normalizeNumber(tmp1);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err ceil");
				}
				// end of 'ceil'
			} else if (root.text.equals(FUNCTION_NAMES[26])) {
				
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					try {
						p2v = Double.valueOf(p2.text);
					} catch (Exception e) {
						p2v = 0;
					}

					firstParam = Integer.parseInt(p1.text);

					try {
						tmp1 = Double.toString(MathUtil.floor(
								p2v, firstParam));
					} catch (Exception e) {
					}

					operand.text = normalizeNumber(tmp1);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err floor");
				}
				
				// end of 'floor'
			} else if (root.text.equals(FUNCTION_NAMES[27])) {
				// abs parses, takes the magnitude and normalises, so abs(-3) gives "3"; unparsable
				// text gives "".
				try {
					result = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					tmp1 = Double.toString(Math.abs(Double.valueOf(p1.text)
							.doubleValue()));
					result.text = normalizeNumber(tmp1);
				} catch (Exception e) {
					result.text = "";
					System.out.println("ExprParser.visit Err abs");
				}

				opnd.push(result);
			} else if (root.text.equals(FUNCTION_NAMES[28])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = p1.text.trim();
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err trim");
				}
			} else if (root.text.equals(FUNCTION_NAMES[29])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = StringUtil.ltrim(p1.text);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err ltrim");
				}
			} else if (root.text.equals(FUNCTION_NAMES[30])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = StringUtil.rtrim(p1.text);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err rtrim");
				}
			} else if (root.text.equals(FUNCTION_NAMES[31])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = p1.text.toUpperCase();
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err uppercase");
				}
			} else if (root.text.equals(FUNCTION_NAMES[32])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = p1.text.toLowerCase();
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err lowercase");
				}
			} else if (root.text.equals(FUNCTION_NAMES[33])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					operand.text = StringUtil.capitalize(p1.text);
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err initcap");
				}
			}
			else if (root.text.equals(FUNCTION_NAMES[34])) {
				// index returns the zero-based position of the later argument inside the earlier
				// one, or "-1" when either is empty or it is not found: index('abc','c') gives
				// "2".
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					String srcStr = p2.text;
					String patStr = p1.text;
					tmp1 = "-1";

					try {
						if ((srcStr != null && srcStr.length() > 0)
								&& (patStr != null && patStr.length() > 0)) {
							idx = 0;
							tmp1 = Integer.toString(srcStr.indexOf(patStr));
						}
					} catch (Exception ee) {
					}

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err index");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[35])) {
				// grouppage and grouptotalpage pass the evaluated field name to groupPage or
				// groupTotalPage, which look it up on the master data component of the current
				// page section.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();

					tmp1 = groupPage(context, p1.text);

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err grouppage");
				}
			} else if (root.text.equals(FUNCTION_NAMES[36])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();

					tmp1 = groupTotalPage(context, p1.text);

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err grouptotalpage");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[37])) {
				// lpad(text, width, pad) prefixes the whole pad string once per missing character.
				// lpad('7',3,'0') gives "007" while lpad('7',3,'ab') gives "abab7". Text already
				// at or beyond the width is returned unchanged, and a width that does not parse
				// pushes nothing.
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					p3 = (ReportTreeNode) opnd.pop();
					firstParam = Integer.parseInt(p2.text);

					secondParam = 0;

					if (p3.text.length() < firstParam) {
						secondParam = firstParam - p3.text.length();
					}

					for (int i = 0; i < secondParam; i++) {
						tmp1 = tmp1 + p1.text;
					}

					tmp1 = tmp1 + p3.text;
					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err lpad");
				}
			} else if (root.text.equals(FUNCTION_NAMES[38])) {
				// rpad mirrors lpad with the pad appended, so rpad('7',3,'0') gives "700".
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					p3 = (ReportTreeNode) opnd.pop();
					firstParam = Integer.parseInt(p2.text);

					tmp1 = tmp1 + p3.text;
					secondParam = 0;

					if (p3.text.length() < firstParam) {
						secondParam = firstParam - p3.text.length();
					}

					for (int i = 0; i < secondParam; i++) {
						tmp1 = tmp1 + p1.text;
					}

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err rpad");
				}
				// end of 'rpad'
			} else if (root.text.equals(FUNCTION_NAMES[39])) {
				// lastday builds a yyyyMM01 text from characters 0-3 and 5-6 of the argument,
				// skipping the separator at index 4, and returns DateUtil.getLastDay() as text.
				// Any failure, such as a shorter argument, returns the argument unchanged.
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();

					tmp1 = p1.text;

					try {
						com.quadebex.common.util.DateUtil ds = new com.quadebex.common.util.DateUtil(
								tmp1.substring(0, 4) + tmp1.substring(5, 7) + "01");
						tmp1 = Integer.toString(ds.getLastDay());
					} catch (Exception e) {
					}

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err lastday");
				}
				// end of 'lastday'
			}
			else if (root.text.equals(FUNCTION_NAMES[40])) {
				// seq keeps a counter per key in context.seqCounters, stored as text. The first
				// call for a key returns "1", and each later evaluation in the same context
				// returns the next integer.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					String temp2 = p1.text;
					String temp1;

					if (context.seqCounters.get(temp2) != null) {
						temp1 = (String) context.seqCounters.get(temp2);
						temp1 = Integer.toString(Integer.parseInt(temp1) + 1);
						context.seqCounters.put(temp2, temp1);
					} else {
						temp1 = "1";
						context.seqCounters.put(temp2, temp1);
					}

					operand.text = temp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err seq");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[68])) {
				// seqr counts in seqRowCounters the same way. On a key's first use it also stores
				// "0" under the current page text followed by two backspace characters and the
				// key.
				try {
					operand = new ReportTreeNode(N_CONSTANT);
					p1 = (ReportTreeNode) opnd.pop();
					String temp2 = p1.text;
					String value1 = AxisRenderer.currentPage(context);
					String temp1;

					if (context.seqRowCounters.get(temp2) != null) {
						temp1 = (String) context.seqRowCounters.get(temp2);
						temp1 = Integer.toString(Integer.parseInt(temp1) + 1);
						context.seqRowCounters.put(temp2, temp1);
					} else {
						temp1 = "1";
						context.seqRowCounters.put(value1+'\b'+'\b'+temp2,"0");
						context.seqRowCounters.put(temp2, temp1);
					}

					operand.text = temp1;
					opnd.push(operand);
				} catch (Exception e) {
					System.out.println("ExprParser.visit Err seq");
				}
			}
			else if (root.text.equals(FUNCTION_NAMES[69])) {
				// formatnls(kind, locale[, value]): the locale text is looked up in NLS_LOCALES,
				// and its index selects from NLS_NUMBER_FORMATS ("N") or NLS_DATE_FORMATS ("D"),
				// so those arrays must stay aligned. With two arguments the pattern itself is
				// returned; with three, the value is formatted with it. Kinds other than "N" and
				// "D" give "".
				try {
					operand = new ReportTreeNode(LITERAL);
					String tswith = "";
					int result_index = 0;
					String tmp_result = "";
					if (root.argCount == 2) {
						p2 = (ReportTreeNode) opnd.pop();
						p1 = (ReportTreeNode) opnd.pop();
					} else if (root.argCount == 3) {
						p3 = (ReportTreeNode) opnd.pop();
						p2 = (ReportTreeNode) opnd.pop();
						p1 = (ReportTreeNode) opnd.pop();
					}

					tswith = p2.text;

					// An unknown locale leaves result_index equal to NLS_LOCALES.length. If the
					// format array has no entry there, the access throws, giving "#" in the
					// two-argument form and the unformatted value in the three-argument form.
					for (result_index = 0; result_index < NLS_LOCALES.length
							&& !tswith.equals(NLS_LOCALES[result_index]); result_index++)
						;

					if (root.argCount == 2) {
						try {
							if (p1.text.equals("N")) {
								tmp_result = NLS_NUMBER_FORMATS[result_index];
							} else if (p1.text.equals("D")) {
								tmp_result = NLS_DATE_FORMATS[result_index];
							}
						} catch (Exception format_err) {
							tmp_result = "#";
						}
					} else if (root.argCount == 3) {
						try {
							if (p1.text.equals("N")) {
								tmp_result = FormatUtil.formatWithPattern(
										p3.text, NLS_NUMBER_FORMATS[result_index]);
							} else if (p1.text.equals("D")) {
								tmp_result = Strings.formatDate(
										p3.text, NLS_DATE_FORMATS[result_index]);
							}
						} catch (Exception format_err) {
							tmp_result = p3.text;
						}

					}

					operand.text = tmp_result;
					opnd.push(operand);

				} catch (Exception lv_err) {
					System.out.println("ExprParser.visit Err formatnls");
				}
			}
			else if (root.text.equals(FUNCTION_NAMES[41])
					|| root.text.equals(FUNCTION_NAMES[42])
					|| root.text.equals(FUNCTION_NAMES[43])
					|| root.text.equals(FUNCTION_NAMES[50]))
			{
				// The chart painter's indices select the value at the current chart point. With no
				// series index (-1) the result is the category label at the third index; otherwise
				// it is the cell at [second][first][third] of getCellData(). Any exception leaves
				// the result empty.
				result = new ReportTreeNode(CURRENT_VALUE);
				ctrlChart = ((ReportPage) context.component).getPainter();
				try {
					idx = ctrlChart.getThirdIndex();
					firstParam = ctrlChart.getFirstIndex();
					secondParam = ctrlChart.getSecondIndex();

					if (firstParam == -1) {
						if (ctrlChart.getLabels() != null
								&& ctrlChart.getLabels().length > 0) {
							tmp1 = ctrlChart.getLabels()[idx]; // category

						}
					} else {
						String tmpArr[][][] = ctrlChart.getCellData();
						if (tmpArr != null && tmpArr.length > 0) {
							tmp1 = tmpArr[secondParam][firstParam][idx]; // series

						}
					}
				} catch (Exception e) {
				}
				result.text = tmp1;
				opnd.push(result);
			} else if (root.text.equals(FUNCTION_NAMES[44])
					|| root.text.equals(FUNCTION_NAMES[45])
					|| root.text.equals(FUNCTION_NAMES[46])
					|| root.text.equals(FUNCTION_NAMES[51])) {
				// These names return the category label at the painter's third index.
				operand = new ReportTreeNode(LITERAL);
				ctrlChart = ((ReportPage) context.component).getPainter();
				idx = ctrlChart.getThirdIndex();
				if (ctrlChart.getLabels() != null
						&& ctrlChart.getLabels().length > 0) {
					tmp1 = ctrlChart.getLabels()[idx];
				}
				operand.text = tmp1;
				opnd.push(operand);
			}

			else if (root.text.equals(FUNCTION_NAMES[47])
					|| root.text.equals(FUNCTION_NAMES[48])
					|| root.text.equals(FUNCTION_NAMES[49])
					|| root.text.equals(FUNCTION_NAMES[52])) {
				// These names return the value label at the painter's first index, or nothing when
				// that index is -1.
				operand = new ReportTreeNode(LITERAL);
				ctrlChart = ((ReportPage) context.component).getPainter();
				idx = ctrlChart.getFirstIndex();
				if (idx != -1 && ctrlChart.getValueLabels() != null
						&& ctrlChart.getValueLabels().length > 0) {
					tmp1 = ctrlChart.getValueLabels()[idx];
				}
				operand.text = tmp1;
				opnd.push(operand);
			}

			else if (root.text.equals(FUNCTION_NAMES[53])) {
				// sumSeries returns the painter's current label only when a first index is set.
				operand = new ReportTreeNode(N_CONSTANT);
				ctrlChart = ((ReportPage) context.component).getPainter();

				if (ctrlChart.getFirstIndex() != -1) {
					tmp1 = ctrlChart.getCurrentLabel();
				}
				operand.text = tmp1;
				opnd.push(operand);
			} else if (root.text.equals(FUNCTION_NAMES[54])) {
				// sumCategory returns the painter's current value as it stands.
				operand = new ReportTreeNode(N_CONSTANT);
				ctrlChart = ((ReportPage) context.component).getPainter();
				operand.text = ctrlChart.getCurrentValue();
				opnd.push(operand);
			} 
			else if (root.text.equals(FUNCTION_NAMES[73])) {
				// mask passes p2 and p1 to Strings.formatMask; an exception returns p2 unchanged.
				try {
					operand = new ReportTreeNode(LITERAL);

					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();

					tmp1 = p2.text;

					try {
						tmp1 = Strings.formatMask(
								p2.text, p1.text);
					} catch (Exception lv_err) {
						tmp1 = p2.text;
					}

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err mask");
				}
			} else if (root.text.equals(FUNCTION_NAMES[74])) {
				// sqrt of a negative number gives "NaN", which normalizeNumber leaves as is
				// because NaN minus its int cast is not 0.
				try {
					result = new ReportTreeNode(N_CONSTANT);

					p1 = (ReportTreeNode) opnd.pop();

					tmp1 = Double.toString(Math.sqrt(Double.valueOf(p1.text)
							.doubleValue()));
					result.text = normalizeNumber(tmp1);
				} catch (Exception e) {
					result.text = "";
					System.out.println("ExprParser.visit Err sqrt");
				}

				opnd.push(result);
			
			} else if (root.text.equals(FUNCTION_NAMES[55]))

			{
				// format(kind, value, pattern): "N" uses FormatUtil.formatWithPattern and "S" uses
				// Strings.formatString. "D" calls Strings.formatDate after turning an 8-character
				// value such as yyyyMMdd into yyyy-MM-dd. Other kinds, or any exception, return
				// the value unchanged.
				try {
					operand = new ReportTreeNode(LITERAL);
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					p3 = (ReportTreeNode) opnd.pop();

					tmp1 = p2.text;

					try {
						if (p3.text.equals("N")) {
							tmp1 = FormatUtil.formatWithPattern(p2.text,
									p1.text);
						} else if (p3.text.equals("D")) {
							if (tmp1.length() == 8) {
								tmp1 = tmp1.substring(0, 4) + "-"
										+ tmp1.substring(4, 6) + "-"
										+ tmp1.substring(6, 8);
							}

							tmp1 = Strings.formatDate(tmp1, p1.text);
						} else if (p3.text.equals("S")) {
							tmp1 = Strings.formatString(p2.text,
									p1.text);
						}
					} catch (Exception eee) {
						tmp1 = p2.text;
					}

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err format");
				}
			} else if (root.text.equals(FUNCTION_NAMES[56])) {
				// firstValue and lastValue use aggregate types 6 and 7. They keep the result as
				// CURRENT_VALUE and skip normalizeNumber, so text values pass through intact.
				try {
					operand = new ReportTreeNode(CURRENT_VALUE);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 6);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err firstValue");
				}
			} else if (root.text.equals(FUNCTION_NAMES[57])) {
				try {
					operand = new ReportTreeNode(CURRENT_VALUE);

					operand.text = aggregate(context,
							root.getChild(root.childIterator()), pageType, 7);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err lastValue");
				}
			} 
			else if (root.text.equals(FUNCTION_NAMES[59])) {
				// getValue(a, b): a crosstab parses both arguments as integers for getCellValue,
				// while MDC/SDC and TABLE pass p2 as text and p1 as an integer. Other component
				// types push a CURRENT_VALUE whose text was never assigned. On an exception
				// nothing is pushed.
				try {
					p1 = (ReportTreeNode) opnd.pop();
					p2 = (ReportTreeNode) opnd.pop();
					result = new ReportTreeNode(CURRENT_VALUE);

					if (pageType.equals("CROSSTAB")) {
						String result_text1 = ((CrossTabComponent) context.component)
								.getCellValue(Integer.parseInt(p2.text),
										Integer.parseInt(p1.text));
						result.text = result_text1;
					} else if (pageType.equals("MDC") || pageType.equals("SDC")) {
						DataComponent dataComp = (DataComponent) context.component;
						String result_text2 = dataComp.getValue(context, p2.text,
								Integer.parseInt(p1.text));
						result.text = result_text2;
					} else if (pageType.equals("TABLE")) {
						ReportBand dband = (ReportBand) context.component;
						String result_text3 = dband.getValue(context, p2.text,
								Integer.parseInt(p1.text));
						result.text = result_text3;
					}

					opnd.push(result);
				} catch (Exception eee) {
					if (pageType.equals("CROSSTAB"))
						result.text = "0";
					System.out.println("ExprParser.visit Err getValue");
				}
			} else if (root.text.equals(FUNCTION_NAMES[60])) {
				// groupcount2 and grouptotalcount2 read their group name from the evaluated
				// argument, like groupcount.
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = groupCount2(context,
							((ReportTreeNode) opnd.pop()).text, pageType);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err groupcount2");
				}
			} else if (root.text.equals(FUNCTION_NAMES[61])) {
				try {
					operand = new ReportTreeNode(N_CONSTANT);

					operand.text = groupTotalCount2(context,
							((ReportTreeNode) opnd.pop()).text, pageType);
					operand.text = normalizeNumber(operand.text);
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err grouptotalcount2");
				}
			} else if (root.text.equals(FUNCTION_NAMES[62])) {
				// urlencode calls the one-argument URLEncoder.encode, which uses the platform
				// default charset; utf8encode below uses UTF-8 explicitly.
				try {
					operand = new ReportTreeNode(LITERAL);
					tmp1 = URLEncoder.encode(((ReportTreeNode) opnd.pop()).text);

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err urlencode");
				}
				// end of 'urlencode'
			} else if (root.text.equals(FUNCTION_NAMES[63])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					tmp1 = URLEncoder.encode(((ReportTreeNode) opnd.pop()).text,
							"UTF-8");

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err utf8encode");
				}
				// end of 'utf8encode'

			} else if (root.text.equals(FUNCTION_NAMES[64])) {
				// drmCopyProtect and drmBarcode take nothing from the stack and push the encoding
				// of a constant.
				try {
					operand = new ReportTreeNode(LITERAL);
					tmp1 = URLEncoder.encode("", "UTF-8");

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err drmCopyProtect");
				}
				// end of 'drmCopyProtect'

			} else if (root.text.equals(FUNCTION_NAMES[65])) {
				try {
					operand = new ReportTreeNode(LITERAL);
					tmp1 = URLEncoder.encode("", "UTF-8");

					operand.text = tmp1;
					opnd.push(operand);
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err drmBarcode");
				}
				// end of 'drmBarcode'

			} else if (root.text.equals(FUNCTION_NAMES[66])) {
				// voiceyeImage passes its argument's text through when given exactly one argument;
				// otherwise it takes nothing from the stack.
				try {
					operand = new ReportTreeNode(LITERAL);

					if (root.argCount == 1) {
						tmp1 = ((ReportTreeNode) opnd.pop()).text;
						operand.text = tmp1;
						opnd.push(operand);
					} else {
						tmp1 = URLEncoder.encode("", "UTF-8");
						operand.text = tmp1;
						opnd.push(operand);
					}
				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err voiceyeImage");
				}
				// end of 'voiceyeImage'
			} else if (root.text.equals(FUNCTION_NAMES[67])) {
				// getMetaValue passes one argument through and joins two as "first,second"; other
				// counts push nothing.
				try {
					operand = new ReportTreeNode(LITERAL);

					if (root.argCount == 1) {
						tmp1 = ((ReportTreeNode) opnd.pop()).text;
						operand.text = tmp1;
						opnd.push(operand);
					} else if (root.argCount == 2) {
						p1 = (ReportTreeNode) opnd.pop();
						p2 = (ReportTreeNode) opnd.pop();
						operand.text = p2.text + "," + p1.text;
						opnd.push(operand);
					}

				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err getMetaValue");
				}
				// end of 'getMetaValue'
			} 
			else if (root.text.equals(FUNCTION_NAMES[75])) {
				// getMetaValuenls checks the context's meta cache before asking DataConnector. An
				// empty answer caches and returns the code itself, so an unknown code prints as is
				// and is not fetched again.
				try {
					operand = new ReportTreeNode(LITERAL);

					if (root.argCount == 1) {
						p1 = (ReportTreeNode) opnd.pop();
						if(context.getMetaCache().containsKey(p1.text))
						{
							tmp1 = (String) context.getMetaCache().get(p1.text);
						}
						else
						{
							DataConnector dc = new DataConnector();
							tmp1 = dc.getMetaValueNls(context.viewer, p1.text, "");
							if(tmp1.equals("")) 
							{
								context.putMetaValue(p1.text, p1.text);
								tmp1 = p1.text;
							}
							else context.putMetaValue(p1.text, tmp1);		
						}
						operand.text = tmp1;
						opnd.push(operand);
					} else if (root.argCount == 2) {
						// p2 : code , p1 : locale
						p1 = (ReportTreeNode) opnd.pop();
						p2 = (ReportTreeNode) opnd.pop();
				
						// The cache is keyed by the code alone, so once a code is cached the
						// locale argument no longer changes the result, and the one-argument form
						// shares those entries.
						if(context.getMetaCache().containsKey(p2.text))
							tmp1 = (String) context.getMetaCache().get(p2.text);
						else
						{
							DataConnector dc = new DataConnector();
							tmp1 = dc.getMetaValueNls(context.viewer, p2.text, p1.text);
							if(tmp1.equals("")) 
							{
								context.putMetaValue(p2.text, p2.text);
								tmp1 = p2.text;
							}
							else context.putMetaValue(p2.text, tmp1);						
						}		

						operand.text = tmp1;
						opnd.push(operand);
					}

				} catch (Exception eee) {
					System.out.println("ExprParser.visit Err getMetaValuenls");
				}
				
			}
			break;
		}
		case LITERAL: {
			// Leaf values are pushed as fresh nodes copied from the tree node, so changes made to
			// result nodes during evaluation do not reach the parsed tree.
			operand = new ReportTreeNode(LITERAL);
			operand.text = root.text;
			opnd.push(operand);
			break;
		}
		case LOGICAL_VALUE: {
			operand = new ReportTreeNode(LOGICAL_VALUE);

			operand.text = root.text;
			opnd.push(operand);
			break;
		}
		case ITEM_VALUE: {
			// The "[I]" prefix is put back so the component's getValue sees the item form. MDC/SDC
			// go to DataComponent and the other known labels to their own classes; an unknown
			// label pushes a node with no text assigned.
			operand = new ReportTreeNode(CURRENT_VALUE);
			if (!pageType.equals("MDC") && !pageType.equals("SDC")) {
				if (pageType.equals("CROSSTAB")) {
					operand.text = ((CrossTabComponent) context.component)
							.getValue(context, "[I]" + root.text);
				} else if (pageType.equals("TABLE")) {
					operand.text = ((ReportBand) context.component).getValue(context,
							"[I]" + root.text);
				} else if (pageType.equals("CHART")) {
					operand.text = ((ReportPage) context.component).getValue(context,
							"[I]" + root.text);
				} else if (pageType.equals("BC")) {
					operand.text = ((ReportColumn) context.component).getValue(context,
							"[I]" + root.text);
				}
			} else {
				operand.text = ((DataComponent) context.component).getValue(context,
						"[I]" + root.text);
			}

			opnd.push(operand);
			break;
		}
		case INSTANT_VALUE: {
			// For a chart, the series value label (when the first index is set), the category
			// label at the third index and the matching cell are passed to page.getValue. If that
			// returns "", the current cell text is used.
			operand = new ReportTreeNode(CURRENT_VALUE);
			if (!pageType.equals("MDC") && !pageType.equals("SDC")) {
				if (pageType.equals("CROSSTAB")) {
					operand.text = ((CrossTabComponent) context.component)
							.getValue(context, root.text);
				} else if (pageType.equals("TABLE")) {
					operand.text = ((ReportBand) context.component).getValue(context,
							root.text);
				} else if (pageType.equals("CHART")) {
					ReportPage page = (ReportPage) context.component;
					ctrlChart = page.getPainter();
					tmp1 = "";
					idx = ctrlChart.getFirstIndex();

					if (idx != -1) // crosstab series
					{
						if (ctrlChart.getValueLabels() != null
								&& ctrlChart.getValueLabels().length > 0) {
							tmp1 = ctrlChart.getValueLabels()[idx];
						}
					}

					String tmp2 = "";
					secondParam = ctrlChart.getThirdIndex();

					if (ctrlChart.getLabels() != null && ctrlChart.getLabels().length > 0) {
						tmp2 = ctrlChart.getLabels()[secondParam]; // category

					}

					tmp2 = page.getValue(context, root.text, tmp2, tmp1,
							idx == -1 ? "" : ctrlChart.getCellData()[0][idx][secondParam]);

					if (tmp2.equals("")) {
						operand.text = context.currentText;
					} else {
						operand.text = tmp2;
					}
				} else if (pageType.equals("BC")) {
					operand.text = ((ReportColumn) context.component).getValue(context,
							root.text);
				}
			} else {
				operand.text = ((DataComponent) context.component).getValue(context,
						root.text);
			}
			opnd.push(operand);

			break;
		}
		case META_VALUE: {
			// The text before the first '#' is the key, and the rest is the field name, as built
			// by the ":[M" branch of parse.
			operand = new ReportTreeNode(CURRENT_VALUE);
			idx = root.text.indexOf('#');

			operand.text = new DataConnector().getMetaValue(context,
					root.text.substring(0, idx), root.text.substring(idx + 1)).toString();
			opnd.push(operand);
			break;
		}
		case PARAM_VALUE: {
			// A parameter value comes from the context's parameter set by name.
			operand = new ReportTreeNode(CURRENT_VALUE);
			operand.text = context.getParameters().getValue(root.text);
			opnd.push(operand);
			break;
		}
		case TOK_PROP_VALUE: {
			// A "[CT]" reference reads the viewer's common properties by name.
			operand = new ReportTreeNode(CURRENT_VALUE);
			operand.text = context.viewer.commonProperties.getProperty(root.text);
			opnd.push(operand);
			break;
		}
		case N_CONSTANT: {
			operand = new ReportTreeNode(N_CONSTANT);
			operand.text = root.text;
			opnd.push(operand);
			break;
		}
		case OPERATOR: {
			try {
				// p2, popped first, is the right operand and p1 the left. && and || use
				// Boolean.valueOf, so only "true" in any letter case counts as true. The other
				// operators use numbers only when neither side is LITERAL, neither carries
				// argCount -1, and both parse; otherwise they work on the text.
				p2 = (ReportTreeNode) opnd.pop();
				p1 = (ReportTreeNode) opnd.pop();

				if (root.text.equals(OPERATORS[4]) || root.text.equals(OPERATORS[5])) {
					p1b = Boolean.valueOf(p1.text).booleanValue();
					p2b = Boolean.valueOf(p2.text).booleanValue();
				} else {
					try {
						if ((p1.argCount != -1 && p2.argCount != -1)
								&& (p1.type != LITERAL && p2.type != LITERAL)) {
							numeric = true;
							p1v = Double.valueOf(p1.text);
							p2v = Double.valueOf(p2.text);
						} else {
							numeric = false;
							p1v = 0;
							p2v = 0;
						}
					} catch (Exception ee) {
						numeric = false;
						p1v = 0;
						p2v = 0;
					}
				}

				// Text addition concatenates. A left operand of "-" or "+" marks the result with
				// argCount -1, so later operators keep treating it as text.
				if (root.text.equals(OPERATORS[0])) {
					if (numeric) {
						tmp1 = Double.toString(p1v + p2v);
						result = new ReportTreeNode(N_CONSTANT);
						result.text = tmp1;
					} else {
						result = new ReportTreeNode(LITERAL);
						result.text = p1.text + p2.text;

						if (p1.text.equals("-") || p1.text.equals("+")) {
							result.argCount = -1;
						}
					}

				}
				// end of 'case +'
				else if (root.text.equals(OPERATORS[1])) {
					if (numeric) {
						// Subtraction and multiplication go through BigDecimal built from the
						// double's text, so 0.3-0.1 gives "0.2" rather than a binary rounding
						// artifact. For text operands, -, * and / concatenate like +.
						BigDecimal valueL = new BigDecimal(Double.toString(p1v));
						BigDecimal valueR = new BigDecimal(Double.toString(p2v));

						BigDecimal result_value = valueL.subtract(valueR);
						tmp1 = result_value.toString();
						result = new ReportTreeNode(N_CONSTANT);
						result.text = tmp1;
					} else {
						result = new ReportTreeNode(LITERAL);
						result.text = p1.text + p2.text;
					}

				}
				// end of 'case -'
				else if (root.text.equals(OPERATORS[2])) {
					if (numeric) {
						BigDecimal valueL = new BigDecimal(new Double(p1v).toString());
						BigDecimal valueR = new BigDecimal(new Double(p2v).toString());

						BigDecimal result_value = valueL.multiply(valueR);
						tmp1 = result_value.toString();
						result = new ReportTreeNode(N_CONSTANT);
						result.text = tmp1;
					} else {
						result = new ReportTreeNode(LITERAL);
						result.text = p1.text + p2.text;
					}
				}
				// end of 'case *'
				else if (root.text.equals(OPERATORS[3])) {
					// Division by zero yields "0" instead of Infinity or NaN; 1/4 gives "0.25".
					if (numeric) {
						tmp1 = "0";

						if (p2v != 0) {
							tmp1 = Double.toString(p1v / p2v);
						}

						result = new ReportTreeNode(N_CONSTANT);
						result.text = tmp1;
					} else {
						result = new ReportTreeNode(LITERAL);
						result.text = p1.text + p2.text;
					}
				}
				// end of 'case /'
				else if (root.text.equals(OPERATORS[4])) {
					result = new ReportTreeNode(LOGICAL_VALUE);

					boolean temp = ((p1b && p2b) == true) ? true : false;
					result.text = Boolean.valueOf(temp).toString();
				}
				// end of 'case &&'
				else if (root.text.equals(OPERATORS[5])) {
					result = new ReportTreeNode(LOGICAL_VALUE);

					boolean temp = ((p1b || p2b) == true) ? true : false;
					result.text = Boolean.valueOf(temp).toString();
				}
				// end of 'case ||'
				else if (root.text.equals(COMPARE_OPS[0])) {
					// Comparisons are numeric when possible and otherwise use String.compareTo,
					// which is lexicographic: '10' < '9' is true as text because '1' sorts before
					// '9'. For text, <> is true when the two texts differ.
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if ((p1v != p2v) == true) {
							result.text = "true";
						}
					} else if (p1.text.equals(p2.text) == false) {
						result.text = "true";
					}

				} else if (root.text.equals(COMPARE_OPS[1])) {
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if (p1v <= p2v) {
							result.text = "true";
						}
					} else if (p1.text.compareTo(p2.text) <= 0) {
						result.text = "true";
					}

				} else if (root.text.equals(COMPARE_OPS[2])) {
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if (p1v >= p2v) {
							result.text = "true";
						}
					} else if (p1.text.compareTo(p2.text) >= 0) {
						result.text = "true";
					}

				} else if (root.text.equals(COMPARE_OPS[3])) {
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if (p1v < p2v) {
							result.text = "true";
						}
					} else if (p1.text.compareTo(p2.text) < 0) {
						result.text = "true";
					}

				} else if (root.text.equals(COMPARE_OPS[4])) {
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if (p1v == p2v) {
							result.text = "true";
						}
					} else if (p1.text.equals(p2.text)) {
						result.text = "true";
					}

				} else if (root.text.equals(COMPARE_OPS[5])) {
					result = new ReportTreeNode(LOGICAL_VALUE);
					result.text = "false";

					if (numeric) {
						if (p1v > p2v) {
							result.text = "true";
						}
					} else if (p1.text.compareTo(p2.text) > 0) {
						result.text = "true";
					}

				}

				double test_int = 0;

				// Integral numeric results drop their fraction. 1.5*2 gives BigDecimal "3.00",
				// which becomes "3", while 0.5*5 gives "2.50", which stays because it is not
				// integral. Values beyond int range keep their text because the clamped int
				// differs from them.
				if (result.type == N_CONSTANT) {
					test_int = Double.valueOf(result.text).intValue();

					if ((Double.valueOf(result.text) - test_int) == 0) {
						result.text = Integer.toString((int) test_int);
					}
				}

				opnd.push(result);
				result = null;
				p1 = null;
				p2 = null;
			} catch (Exception e) {
				if (context.viewer.isDebug) {
					System.out.println("ExprParser.visit Err OPERATOR");
				}
			}
			break;

		}
		}

		operand = null;
		p1 = null;
		p2 = null;
		p3 = null;
		ctrlChart = null;
		tmp1 = null;
		result = null;
	}

	/**
	 * Drops a zero fraction by comparing the value with its int cast: "12.0" becomes "12" and
	 * "1.5" is unchanged. Non-numeric input prints a message and is returned as given.
	 */
	private static String normalizeNumber(String sValue) {
		try {
			if ((Double.valueOf(sValue).doubleValue() - (int) Double.valueOf(sValue).doubleValue()) == 0) {
				sValue = Integer.toString((int) Double.valueOf(sValue).doubleValue());
			}
		} catch (Exception ee) {
			System.out.println("Exception : NumberFormat");
		}

		return sValue;
	}

	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss, zero-padding each field below 10 to
	 * two digits.
	 */
	public static final String currentDateTime(ReportContext context) {
		String temp = "";

		Calendar cal = Calendar.getInstance();
		String cal_month, cal_day, cal_hour, cal_minute, cal_second;

		// Calendar.MONTH counts from 0, hence the +1.
		if (cal.get(cal.MONTH) + 1 < 10)
			cal_month = "0" + new Integer(cal.get(cal.MONTH) + 1).toString();
		else
			cal_month = new Integer(cal.get(cal.MONTH) + 1).toString();

		if (cal.get(cal.DATE) < 10)
			cal_day = "0" + new Integer(cal.get(cal.DATE)).toString();
		else
			cal_day = new Integer(cal.get(cal.DATE)).toString();

		if (cal.get(cal.HOUR_OF_DAY) < 10)
			cal_hour = "0" + new Integer(cal.get(cal.HOUR_OF_DAY)).toString();
		else
			cal_hour = new Integer(cal.get(cal.HOUR_OF_DAY)).toString();

		if (cal.get(cal.MINUTE) < 10)
			cal_minute = "0" + new Integer(cal.get(cal.MINUTE)).toString();
		else
			cal_minute = new Integer(cal.get(cal.MINUTE)).toString();

		if (cal.get(cal.SECOND) < 10)
			cal_second = "0" + new Integer(cal.get(cal.SECOND)).toString();
		else
			cal_second = new Integer(cal.get(cal.SECOND)).toString();

		temp = cal.get(cal.YEAR) + "-" + cal_month + "-" + cal_day + " " + cal_hour
				+ ":" + cal_minute + ":" + cal_second;

		cal = null;
		cal_month = null;
		cal_day = null;
		cal_hour = null;
		cal_minute = null;
		cal_second = null;
		return (temp);
	} // end of 'currentDateTime()'
	
	/**
	 * MDC/SDC components return a formatted value for the subtree, TABLE bands a data value, and
	 * charts the current cell text; any other label gives "0".
	 */
	private static String pageSum(ReportContext context, ReportTreeNode csts , String pageType ) {
		
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getFormattedValue(context, csts);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getDataValue(context, csts);
		} else if (pageType.equals("CHART")) {
			return context.currentText;
		}
		return "0";
	}

	/**
	 * Passes the group name, the expression subtree and the type code to the component's named
	 * statistic; labels other than MDC, SDC and TABLE give "0".
	 */
	private static String groupAccumSum(ReportContext context,String group_name, ReportTreeNode csts , String pageType ,int type) {

		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getNamedStatistic(context,
					group_name, csts , type, false);
		} else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getNamedValue(context, group_name, csts , type, false);
		}

		return "0";
	}

	/**
	 * Type 8 (accumsum) uses the statistic or flag methods of data components and bands, and the
	 * other codes use their general aggregate methods. A crosstab receives every type code, charts
	 * return the current cell text, and unknown labels give "0".
	 */
	private static String aggregate(ReportContext context, ReportTreeNode csts,
			String pageType, int type) {
		
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			if (type == 8) {
				return ((DataComponent) context.component).getStatisticValue(context, csts,
						type, false);
			} else {
				return ((DataComponent) context.component).getAggregateValue(context, csts, type, false);
			}
		}

		else if (pageType.equals("CROSSTAB")) {

			return ((CrossTabComponent) context.component).aggregateValue(context, csts,
					type);
		}

		else if (pageType.equals("TABLE")) {
			if (type == 8) {
				return ((ReportBand) context.component).getDataValueFlag(context, csts,
						type, false);
			} else {
				return ((ReportBand) context.component).getDataValueAt(context, csts,
						type);
			}
		} else if (pageType.equals("CHART")) {
			return context.currentText;
		}
		return "0";
	}

	/**
	 * Unlike the total-count helpers, the group counts also serve VMDC/VSDC through
	 * DataComponent2.
	 */
	private static String groupCount(ReportContext context, String group_name,
			String pageType) {
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getNamedGroupRowCount(context,
					group_name, false);
		}

		else if (pageType.equals("VMDC") || pageType.equals("VSDC")) {
			return ((DataComponent2) context.component).countGroupRowsNamed(context,
					group_name);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getNamedValueDefault(context,
					group_name);
		}
		return "0";
	}

	/**
	 * No VMDC/VSDC branch here, so those labels get "0".
	 */
	private static String groupTotalCount(ReportContext context, String group_name,
			String pageType) {
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getNamedGroupRowCount(context, group_name,
					true);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getNamedValueOpt(context, group_name,
					true);
		}

		return "0";
	}

	/**
	 * Same dispatch as groupCount, but calling the component's getGroupRowCount,
	 * countGroupRowsNamedLogged or getNamedValueText.
	 */
	private static String groupCount2(ReportContext context, String group_name,
			String pageType) {
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getGroupRowCount(context,
					group_name, false);
		}

		else if (pageType.equals("VMDC") || pageType.equals("VSDC")) {
			return ((DataComponent2) context.component)
					.countGroupRowsNamedLogged(context, group_name);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getNamedValueText(context,
					group_name);
		}
		return "0";
	}

	private static String groupTotalCount2(ReportContext context, String group_name,
			String pageType) {
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getGroupRowCount(context,
					group_name, true);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getNamedValueFlag(context,
					group_name, true);
		}
		return "0";
	}

	/**
	 * Same dispatch as aggregate for types other than 8, but MDC/SDC and TABLE are asked with the
	 * flag set to true.
	 */
	private static String totalPage(ReportContext context, ReportTreeNode csts,
			String pageType, int type) {
		if (pageType.equals("MDC") || pageType.equals("SDC")) {
			return ((DataComponent) context.component).getAggregateValue(context, csts,
					type, true);
		}

		else if (pageType.equals("CROSSTAB")) {

			return ((CrossTabComponent) context.component).aggregateValue(context, csts,
					type);
		}

		else if (pageType.equals("TABLE")) {
			return ((ReportBand) context.component).getDataValueOpt(context, csts, type,
					true);
		} else if (pageType.equals("CHART")) {
			return context.currentText;
		}
		return "0";
	}

	// 'grouppage()'
	public static final String groupPage(ReportContext context, String field_name) {
		MasterDataComponent master_component = null;
		OrderDataSource master_component2 = null;
		int i = 0, nelems = 0;
		String rv = "0";
		ReportComponent comp = null;
		ReportSection page_sect = null;
		int sub_index = 0;

		// The "MP" section's sub-index selects the elements to scan: above 1 uses the group at
		// subIndex-2, otherwise the section's own elements. The first MDC or VMDC element answers,
		// and with none, or a missing group, the result stays "0".
		page_sect = context.getRenderer().getSection("MP");
		sub_index = page_sect.getSubIndex();

		if (sub_index > 1) {
			if (page_sect.getGroup(sub_index - 2) == null) {
				nelems = 0;
			} else {
				nelems = page_sect.getGroup(sub_index - 2).getElementCount();
			}
		} else {
			nelems = page_sect.getElementCount();
		}

		for (i = 0; i < nelems; i++) {
			if (sub_index > 1) {
				comp = page_sect.getGroup(sub_index - 2).getElement(i);
			} else {
				comp = page_sect.getElement(i);
			}

			if (comp.getLabel().equals("MDC")) {
				master_component = (MasterDataComponent) comp;
				rv = Integer.toString(master_component.getCountForGroup(context,
						field_name));

				break;
			}
			else if (comp.getLabel().equals("VMDC")) {
				master_component2 = (OrderDataSource) comp;
				rv = Integer.toString(master_component2.getCountForGroup(context,
						field_name));

				break;
			}
		}

		page_sect = null;
		comp = null;
		master_component = null;
		master_component2 = null;
		return (rv);
	} // end of 'groupPage()'

	// 'grouptotalpage'
	public static final String groupTotalPage(ReportContext context, String field_name) {
		MasterDataComponent master_component = null;
		OrderDataSource master_component2 = null;
		int i = 0, nelems = 0;
		String rv = "0";
		ReportComponent comp = null;
		ReportSection page_sect = null;
		int sub_index = 0;

		// Same scan as groupPage, but the matching component is asked for getLinesForGroup.
		page_sect = context.getRenderer().getSection("MP");
		sub_index = page_sect.getSubIndex();

		if (sub_index > 1) {
			if (page_sect.getGroup(sub_index - 2) == null) {
				nelems = 0;
			} else {
				nelems = page_sect.getGroup(sub_index - 2).getElementCount();
			}
		} else {
			nelems = page_sect.getElementCount();
		}

		for (i = 0; i < nelems; i++) {
			if (sub_index > 1) {
				comp = page_sect.getGroup(sub_index - 2).getElement(i);
			} else {
				comp = page_sect.getElement(i);
			}

			if (comp.getLabel().equals("MDC")) {
				master_component = (MasterDataComponent) comp;
				rv = Integer.toString(master_component.getLinesForGroup(context,
						field_name));

				break;
			}
			else if (comp.getLabel().equals("VMDC")) {
				master_component2 = (OrderDataSource) comp;
				rv = Integer.toString(master_component2.getLinesForGroup(context,
						field_name));

				break;
			}
		} // end of 'for'

		page_sect = null;
		comp = null;
		master_component = null;
		master_component2 = null;
		return (rv);
	} // end of 'groupTotalPage()'

	/**
	 * The text of the cell being rendered, shared by this() and the chart fallbacks.
	 */
	public final static String currentValue(ReportContext context) {
		return context.currentText;
	}

}
