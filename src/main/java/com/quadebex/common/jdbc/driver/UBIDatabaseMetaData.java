/*
 * Answers JDBC metadata queries for a UBIConnection by refusing nearly every one: each method
 * throws an UnsupportedOperationException except getDriverMajorVersion and getDriverMinorVersion,
 * which return the fixed numbers 1 and 0. The constructor stores the connection it is given, and
 * after that no method changes any field, so calls may come in any order and repeat with the same
 * outcome. The exception is unchecked, so it passes straight through a catch block written only
 * for SQLException. A caller probing capabilities must therefore catch
 * UnsupportedOperationException, or the probe ends the calling code path.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.util.Vector;

/**
 * The methods down to getStatementPooling's neighbour supportsStatementPooling are final, so a
 * subclass cannot replace them with real answers. Each of their messages names the interface
 * method and its parameter types, which identifies the refused call in a stack trace.
 */
public class UBIDatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Set only by the constructor and never reassigned. getConnection does not return it; that
	 * method throws like the rest.
	 */
	private UBIConnection connection;
	/**
	 * A new, empty Vector is created for each instance, so two metadata objects built for
	 * different connections never share it.
	 */
	private Vector buffer = new Vector();
	
	/**
	 * The argument is stored as given, with no null check. No method shown dereferences the field,
	 * so a null connection changes nothing about how later calls behave.
	 */
	public UBIDatabaseMetaData(UBIConnection connection) {
		this.connection = connection;
	}
	
	/**
	 * Throws before looking at any argument, so null, empty or malformed patterns all lead to the
	 * same exception as valid ones. No ResultSet is created, so there is nothing for the caller to
	 * close.
	 */
	public final ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getColumns(String, String, String, String) unsupported");
	}
	
	/**
	 * This boolean query and the capability queries that follow throw instead of returning false.
	 * A caller cannot read the failure as "the database lacks this feature" unless it catches
	 * UnsupportedOperationException and chooses that meaning itself.
	 */
	public final boolean allProceduresAreCallable() {
		throw new UnsupportedOperationException("DatabaseMetaData.allProceduresAreCallable() unsupported");
	}
	
	public final boolean allTablesAreSelectable() {
		throw new UnsupportedOperationException("DatabaseMetaData.allTablesAreSelectable() unsupported");
	}
	
	/**
	 * The URL is not derived from the stored connection; the call throws however that connection
	 * was opened.
	 */
	public final String getURL() {
		throw new UnsupportedOperationException("DatabaseMetaData.getURL() unsupported");
	}
	
	/**
	 * Throws rather than returning a user name, so code that logs who is connected needs the name
	 * from somewhere other than this object.
	 */
	public final String getUserName() {
		throw new UnsupportedOperationException("DatabaseMetaData.getUserName() unsupported");
	}
	
	/**
	 * A caller that checks read-only status before writing receives an exception here instead of
	 * true or false, and must handle it before it can decide whether to write.
	 */
	public final boolean isReadOnly() {
		throw new UnsupportedOperationException("DatabaseMetaData.isReadOnly() unsupported");
	}
	
	/**
	 * All four null-ordering queries throw, so no combination of their answers can describe where
	 * NULL values sort, and none can be inferred from the others.
	 */
	public final boolean nullsAreSortedHigh() {
		throw new UnsupportedOperationException("DatabaseMetaData.nullsAreSortedHigh() unsupported");
	}
	
	public final boolean nullsAreSortedLow() {
		throw new UnsupportedOperationException("DatabaseMetaData.nullsAreSortedLow() unsupported");
	}
	
	public final boolean nullsAreSortedAtStart() {
		throw new UnsupportedOperationException("DatabaseMetaData.nullsAreSortedAtStart() unsupported");
	}
	
	public final boolean nullsAreSortedAtEnd() {
		throw new UnsupportedOperationException("DatabaseMetaData.nullsAreSortedAtEnd() unsupported");
	}
	
	/**
	 * Product name and version strings throw, and so do the driver name and version strings below;
	 * the two integer driver version methods are the only identification this class gives.
	 */
	public final String getDatabaseProductName() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDatabaseProductName() unsupported");
	}
	
	public final String getDatabaseProductVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDatabaseProductVersion() unsupported");
	}
	
	public final String getDriverName() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDriverName() unsupported");
	}
	
	public final String getDriverVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDriverVersion() unsupported");
	}
	
	/**
	 * Returns normally, unlike almost every other method; together with getDriverMinorVersion it
	 * reports driver version 1.0. The value is fixed in code and does not depend on the
	 * connection.
	 */
	public final int getDriverMajorVersion() {
		return 1;
	}
	
	/**
	 * Returns 0, so the pair reads as 1.0. Nothing else feeds these numbers, so editing either
	 * constant changes what every caller sees.
	 */
	public final int getDriverMinorVersion() {
		return 0;
	}
	
	/**
	 * Both local-file queries throw, so a caller cannot learn from this object whether data lives
	 * in local files or one file per table.
	 */
	public final boolean usesLocalFiles() {
		throw new UnsupportedOperationException("DatabaseMetaData.usesLocalFiles() unsupported");
	}
	
	public final boolean usesLocalFilePerTable() {
		throw new UnsupportedOperationException("DatabaseMetaData.usesLocalFilePerTable() unsupported");
	}
	
	/**
	 * The eight identifier-case queries, quoted and unquoted, each throw. A caller therefore
	 * cannot learn whether names must be upper-cased, lower-cased or quoted before use, and has to
	 * decide that without this object.
	 */
	public final boolean supportsMixedCaseIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMixedCaseIdentifiers() unsupported");
	}
	
	public final boolean storesUpperCaseIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesUpperCaseIdentifiers() unsupported");
	}
	
	public final boolean storesLowerCaseIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesLowerCaseIdentifiers() unsupported");
	}
	
	public final boolean storesMixedCaseIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesMixedCaseIdentifiers() unsupported");
	}
	
	public final boolean supportsMixedCaseQuotedIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMixedCaseQuotedIdentifiers() unsupported");
	}
	
	public final boolean storesUpperCaseQuotedIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesUpperCaseQuotedIdentifiers() unsupported");
	}
	
	public final boolean storesLowerCaseQuotedIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesLowerCaseQuotedIdentifiers() unsupported");
	}
	
	public final boolean storesMixedCaseQuotedIdentifiers() {
		throw new UnsupportedOperationException("DatabaseMetaData.storesMixedCaseQuotedIdentifiers() unsupported");
	}
	
	/**
	 * Throws instead of returning a quote string, so neither a quote character nor the JDBC marker
	 * for "quoting unsupported" is available from here.
	 */
	public final String getIdentifierQuoteString() {
		throw new UnsupportedOperationException("DatabaseMetaData.getIdentifierQuoteString() unsupported");
	}
	
	/**
	 * The keyword list and the four function-list queries below throw rather than returning lists,
	 * so a caller building SQL cannot check names against them.
	 */
	public final String getSQLKeywords() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSQLKeywords() unsupported");
	}
	
	public final String getNumericFunctions() {
		throw new UnsupportedOperationException("DatabaseMetaData.getNumericFunctions() unsupported");
	}
	
	public final String getStringFunctions() {
		throw new UnsupportedOperationException("DatabaseMetaData.getStringFunctions() unsupported");
	}
	
	public final String getSystemFunctions() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSystemFunctions() unsupported");
	}
	
	public final String getTimeDateFunctions() {
		throw new UnsupportedOperationException("DatabaseMetaData.getTimeDateFunctions() unsupported");
	}
	
	/**
	 * Throws, so a caller that needs to escape wildcard characters in pattern arguments gets no
	 * escape string; since the pattern-taking methods throw as well, no pattern is ever evaluated.
	 */
	public final String getSearchStringEscape() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSearchStringEscape() unsupported");
	}
	
	public final String getExtraNameCharacters() {
		throw new UnsupportedOperationException("DatabaseMetaData.getExtraNameCharacters() unsupported");
	}
	
	/**
	 * Both ALTER TABLE queries throw, so schema-migration code cannot ask whether columns may be
	 * added or dropped.
	 */
	public final boolean supportsAlterTableWithAddColumn() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsAlterTableWithAddColumn() unsupported");
	}
	
	public final boolean supportsAlterTableWithDropColumn() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsAlterTableWithDropColumn() unsupported");
	}
	
	public final boolean supportsColumnAliasing() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsColumnAliasing() unsupported");
	}
	
	/**
	 * Throws instead of stating how NULL combines with a non-null value in expressions.
	 */
	public final boolean nullPlusNonNullIsNull() {
		throw new UnsupportedOperationException("DatabaseMetaData.nullPlusNonNullIsNull() unsupported");
	}
	
	/**
	 * Throws without an answer for conversion support in general.
	 */
	public final boolean supportsConvert() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsConvert() unsupported");
	}
	
	/**
	 * Neither fromType nor toType is examined, so every pair of type codes, defined in
	 * java.sql.Types or not, leads to the same exception.
	 */
	public final boolean supportsConvert(int fromType, int toType) {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsConvert(int, int) unsupported");
	}
	
	/**
	 * The correlation-name and ORDER BY queries throw, so a caller cannot find out whether table
	 * aliases or unrelated sort columns are allowed.
	 */
	public final boolean supportsTableCorrelationNames() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsTableCorrelationNames() unsupported");
	}
	
	public final boolean supportsDifferentTableCorrelationNames() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsDifferentTableCorrelationNames() unsupported");
	}
	
	public final boolean supportsExpressionsInOrderBy() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsExpressionsInOrderBy() unsupported");
	}
	
	public final boolean supportsOrderByUnrelated() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOrderByUnrelated() unsupported");
	}
	
	/**
	 * The three GROUP BY queries throw independently; a caller receives no answer from any of
	 * them.
	 */
	public final boolean supportsGroupBy() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsGroupBy() unsupported");
	}
	
	public final boolean supportsGroupByUnrelated() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsGroupByUnrelated() unsupported");
	}
	
	public final boolean supportsGroupByBeyondSelect() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsGroupByBeyondSelect() unsupported");
	}
	
	/**
	 * Throws rather than reporting whether LIKE accepts an ESCAPE clause.
	 */
	public final boolean supportsLikeEscapeClause() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsLikeEscapeClause() unsupported");
	}
	
	/**
	 * The multiple-result-set, multiple-transaction and non-nullable-column queries throw one
	 * after another with their own messages.
	 */
	public final boolean supportsMultipleResultSets() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMultipleResultSets() unsupported");
	}
	
	public final boolean supportsMultipleTransactions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMultipleTransactions() unsupported");
	}
	
	public final boolean supportsNonNullableColumns() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsNonNullableColumns() unsupported");
	}
	
	/**
	 * Each of the three grammar levels and three ANSI92 levels throws on its own; none returns
	 * true, so no level of SQL support can be established through this object.
	 */
	public final boolean supportsMinimumSQLGrammar() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMinimumSQLGrammar() unsupported");
	}
	
	public final boolean supportsCoreSQLGrammar() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCoreSQLGrammar() unsupported");
	}
	
	public final boolean supportsExtendedSQLGrammar() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsExtendedSQLGrammar() unsupported");
	}
	
	public final boolean supportsANSI92EntryLevelSQL() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsANSI92EntryLevelSQL() unsupported");
	}
	
	public final boolean supportsANSI92IntermediateSQL() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsANSI92IntermediateSQL() unsupported");
	}
	
	public final boolean supportsANSI92FullSQL() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsANSI92FullSQL() unsupported");
	}
	
	/**
	 * Throws rather than saying whether referential integrity features are present.
	 */
	public final boolean supportsIntegrityEnhancementFacility() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsIntegrityEnhancementFacility() unsupported");
	}
	
	/**
	 * The three outer-join queries throw, so a caller cannot choose between full, limited or no
	 * outer joins using this object.
	 */
	public final boolean supportsOuterJoins() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOuterJoins() unsupported");
	}
	
	public final boolean supportsFullOuterJoins() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsFullOuterJoins() unsupported");
	}
	
	public final boolean supportsLimitedOuterJoins() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsLimitedOuterJoins() unsupported");
	}
	
	/**
	 * The schema, procedure and catalog term queries throw, so no vendor term for these concepts
	 * is available for display.
	 */
	public final String getSchemaTerm() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSchemaTerm() unsupported");
	}
	
	public final String getProcedureTerm() {
		throw new UnsupportedOperationException("DatabaseMetaData.getProcedureTerm() unsupported");
	}
	
	public final String getCatalogTerm() {
		throw new UnsupportedOperationException("DatabaseMetaData.getCatalogTerm() unsupported");
	}
	
	/**
	 * Catalog position and separator both throw, so a caller cannot build a catalog-qualified name
	 * from these answers.
	 */
	public final boolean isCatalogAtStart() {
		throw new UnsupportedOperationException("DatabaseMetaData.isCatalogAtStart() unsupported");
	}
	
	public final String getCatalogSeparator() {
		throw new UnsupportedOperationException("DatabaseMetaData.getCatalogSeparator() unsupported");
	}
	
	/**
	 * The ten schema and catalog placement queries, five for each, throw, so no statement kind can
	 * be shown to accept qualified names.
	 */
	public final boolean supportsSchemasInDataManipulation() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSchemasInDataManipulation() unsupported");
	}
	
	public final boolean supportsSchemasInProcedureCalls() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSchemasInProcedureCalls() unsupported");
	}
	
	public final boolean supportsSchemasInTableDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSchemasInTableDefinitions() unsupported");
	}
	
	public final boolean supportsSchemasInIndexDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSchemasInIndexDefinitions() unsupported");
	}
	
	public final boolean supportsSchemasInPrivilegeDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSchemasInPrivilegeDefinitions() unsupported");
	}
	
	public final boolean supportsCatalogsInDataManipulation() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCatalogsInDataManipulation() unsupported");
	}
	
	public final boolean supportsCatalogsInProcedureCalls() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCatalogsInProcedureCalls() unsupported");
	}
	
	public final boolean supportsCatalogsInTableDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCatalogsInTableDefinitions() unsupported");
	}
	
	public final boolean supportsCatalogsInIndexDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCatalogsInIndexDefinitions() unsupported");
	}
	
	public final boolean supportsCatalogsInPrivilegeDefinitions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCatalogsInPrivilegeDefinitions() unsupported");
	}
	
	/**
	 * Positioned delete, positioned update and SELECT FOR UPDATE queries throw, so cursor-based
	 * updating cannot be probed.
	 */
	public final boolean supportsPositionedDelete() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsPositionedDelete() unsupported");
	}
	
	public final boolean supportsPositionedUpdate() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsPositionedUpdate() unsupported");
	}
	
	public final boolean supportsSelectForUpdate() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSelectForUpdate() unsupported");
	}
	
	/**
	 * Throws rather than reporting stored-procedure support.
	 */
	public final boolean supportsStoredProcedures() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsStoredProcedures() unsupported");
	}
	
	/**
	 * The five subquery queries throw independently of each other; knowing the outcome of one
	 * tells nothing new, since each one gives the same exception.
	 */
	public final boolean supportsSubqueriesInComparisons() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSubqueriesInComparisons() unsupported");
	}
	
	public final boolean supportsSubqueriesInExists() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSubqueriesInExists() unsupported");
	}
	
	public final boolean supportsSubqueriesInIns() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSubqueriesInIns() unsupported");
	}
	
	public final boolean supportsSubqueriesInQuantifieds() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSubqueriesInQuantifieds() unsupported");
	}
	
	public final boolean supportsCorrelatedSubqueries() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsCorrelatedSubqueries() unsupported");
	}
	
	/**
	 * Both UNION queries throw, so a caller cannot tell whether UNION or UNION ALL may be used.
	 */
	public final boolean supportsUnion() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsUnion() unsupported");
	}
	
	public final boolean supportsUnionAll() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsUnionAll() unsupported");
	}
	
	/**
	 * The four cursor and statement survival queries throw, covering commit and rollback for each;
	 * a caller must assume nothing about open cursors after a transaction ends.
	 */
	public final boolean supportsOpenCursorsAcrossCommit() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOpenCursorsAcrossCommit() unsupported");
	}
	
	public final boolean supportsOpenCursorsAcrossRollback() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOpenCursorsAcrossRollback() unsupported");
	}
	
	public final boolean supportsOpenStatementsAcrossCommit() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOpenStatementsAcrossCommit() unsupported");
	}
	
	public final boolean supportsOpenStatementsAcrossRollback() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsOpenStatementsAcrossRollback() unsupported");
	}
	
	/**
	 * Every limit query from here through getMaxUserNameLength throws instead of returning a
	 * number, so a caller never receives 0, which JDBC reserves for "no limit or unknown", and the
	 * exception is the only signal.
	 */
	public final int getMaxBinaryLiteralLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxBinaryLiteralLength() unsupported");
	}
	
	public final int getMaxCharLiteralLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxCharLiteralLength() unsupported");
	}
	
	public final int getMaxColumnNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnNameLength() unsupported");
	}
	
	public final int getMaxColumnsInGroupBy() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnsInGroupBy() unsupported");
	}
	
	public final int getMaxColumnsInIndex() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnsInIndex() unsupported");
	}
	
	public final int getMaxColumnsInOrderBy() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnsInOrderBy() unsupported");
	}
	
	public final int getMaxColumnsInSelect() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnsInSelect() unsupported");
	}
	
	public final int getMaxColumnsInTable() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxColumnsInTable() unsupported");
	}
	
	public final int getMaxConnections() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxConnections() unsupported");
	}
	
	public final int getMaxCursorNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxCursorNameLength() unsupported");
	}
	
	public final int getMaxIndexLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxIndexLength() unsupported");
	}
	
	public final int getMaxSchemaNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxSchemaNameLength() unsupported");
	}
	
	public final int getMaxProcedureNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxProcedureNameLength() unsupported");
	}
	
	public final int getMaxCatalogNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxCatalogNameLength() unsupported");
	}
	
	public final int getMaxRowSize() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxRowSize() unsupported");
	}
	
	/**
	 * Throws, so the relation between the row-size limit and BLOB columns is undefined here, just
	 * as the limit itself is.
	 */
	public final boolean doesMaxRowSizeIncludeBlobs() {
		throw new UnsupportedOperationException("DatabaseMetaData.doesMaxRowSizeIncludeBlobs() unsupported");
	}
	
	public final int getMaxStatementLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxStatementLength() unsupported");
	}
	
	public final int getMaxStatements() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxStatements() unsupported");
	}
	
	public final int getMaxTableNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxTableNameLength() unsupported");
	}
	
	public final int getMaxTablesInSelect() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxTablesInSelect() unsupported");
	}
	
	public final int getMaxUserNameLength() {
		throw new UnsupportedOperationException("DatabaseMetaData.getMaxUserNameLength() unsupported");
	}
	
	/**
	 * Throws instead of returning one of the Connection.TRANSACTION_ constants.
	 */
	public final int getDefaultTransactionIsolation() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDefaultTransactionIsolation() unsupported");
	}
	
	/**
	 * Throws rather than stating whether transactions exist, so commit and rollback support cannot
	 * be detected through metadata.
	 */
	public final boolean supportsTransactions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsTransactions() unsupported");
	}
	
	/**
	 * The level argument is never compared with any isolation constant, so TRANSACTION_NONE,
	 * TRANSACTION_SERIALIZABLE and undefined integers all lead to the same exception.
	 */
	public final boolean supportsTransactionIsolationLevel(int level) {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsTransactionIsolationLevel() unsupported");
	}
	
	/**
	 * The four queries on mixing data definition with transactions throw, so a caller cannot learn
	 * whether DDL commits, is ignored or is allowed inside a transaction.
	 */
	public final boolean supportsDataDefinitionAndDataManipulationTransactions() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions() unsupported");
	}
	
	public final boolean supportsDataManipulationTransactionsOnly() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsDataManipulationTransactionsOnly() unsupported");
	}
	
	public final boolean dataDefinitionCausesTransactionCommit() {
		throw new UnsupportedOperationException("DatabaseMetaData.dataDefinitionCausesTransactionCommit() unsupported");
	}
	
	public final boolean dataDefinitionIgnoredInTransactions() {
		throw new UnsupportedOperationException("DatabaseMetaData.dataDefinitionIgnoredInTransactions() unsupported");
	}
	
	/**
	 * This and the other ResultSet-returning catalogue queries below throw before any result
	 * object exists, so there are no partial rows to read and nothing to close.
	 */
	public final ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getProcedures(Stirng, String, String) unsupported");
	}
	
	public final ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getProcedureColumns(Stirng, String, String, String) unsupported");
	}
	
	/**
	 * The types filter is not inspected; a null array, an empty array or a list of table types all
	 * produce the exception.
	 */
	public final ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) {
		throw new UnsupportedOperationException("DatabaseMetaData.getTables(Stirng, String, String, String[]) unsupported");
	}
	
	/**
	 * The no-argument form throws; the two-argument overload near the end does the same.
	 */
	public final ResultSet getSchemas() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSchemas() unsupported");
	}
	
	public final ResultSet getCatalogs() {
		throw new UnsupportedOperationException("DatabaseMetaData.getCatalogs() unsupported");
	}
	
	public final ResultSet getTableTypes() {
		throw new UnsupportedOperationException("DatabaseMetaData.getTableTypes() unsupported");
	}
	
	/**
	 * The two privilege queries throw before reading catalog, schema or pattern arguments.
	 */
	public final ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getColumnPrivileges(String, String, String, String) unsupported");
	}
	
	public final ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getTablePrivileges(String, String, String) unsupported");
	}
	
	/**
	 * scope and nullable are ignored along with the names, so no combination of inputs returns
	 * identifier columns.
	 */
	public final ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) {
		throw new UnsupportedOperationException("DatabaseMetaData.getBestRowIdentifier(String, String, String, int, boolean) unsupported");
	}
	
	/**
	 * Throws without looking at its three arguments, like getBestRowIdentifier above.
	 */
	public final ResultSet getVersionColumns(String catalog, String schema, String table) {
		throw new UnsupportedOperationException("getVersionColumns.getBestRowIdentifier(String, String, String) unsupported");
	}
	
	/**
	 * The key queries throw, so neither primary keys nor imported or exported foreign keys can be
	 * listed.
	 */
	public final ResultSet getPrimaryKeys(String catalog, String schema, String table) {
		throw new UnsupportedOperationException("DatabaseMetaData.getPrimaryKeys(String, String, String) unsupported");
	}
	
	public final ResultSet getImportedKeys(String catalog, String schema, String table) {
		throw new UnsupportedOperationException("DatabaseMetaData.getImportedKeys(String, String, String) unsupported");
	}
	
	public final ResultSet getExportedKeys(String catalog, String schema, String table) {
		throw new UnsupportedOperationException("DatabaseMetaData.getExportedKeys(String, String, String) unsupported");
	}
	
	/**
	 * None of the six parent and foreign arguments is checked before the exception, so a null
	 * table name behaves the same as a valid one.
	 */
	public final ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) {
		throw new UnsupportedOperationException("DatabaseMetaData.getCrossReference(String, String, String, String, String, String) unsupported");
	}
	
	/**
	 * Throws, so callers cannot map SQL type names to java.sql.Types codes through this object.
	 */
	public final ResultSet getTypeInfo() {
		throw new UnsupportedOperationException("DatabaseMetaData.getTypeInfo() unsupported");
	}
	
	/**
	 * unique and approximate are ignored, so neither an exact nor an approximate index listing is
	 * produced.
	 */
	public final ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) {
		throw new UnsupportedOperationException("DatabaseMetaData.getIndexInfo(String, String, String, boolean, boolean ) unsupported");
	}
	
	/**
	 * type is not compared with ResultSet.TYPE_FORWARD_ONLY or any other constant before throwing.
	 */
	public final boolean supportsResultSetType(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsResultSetType(int) unsupported");
	}
	
	/**
	 * Neither type nor concurrency is examined, so even the forward-only, read-only pairing yields
	 * the exception.
	 */
	public final boolean supportsResultSetConcurrency(int type, int concurrency) {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsResultSetConcurrency(int, int) unsupported");
	}
	
	/**
	 * The nine visibility and detection queries, three each for own changes, others' changes and
	 * detection, throw whatever type they receive.
	 */
	public final boolean ownUpdatesAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.ownUpdatesAreVisible(int) unsupported");
	}
	
	public final boolean ownDeletesAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.ownDeletesAreVisible(int) unsupported");
	}
	
	public final boolean ownInsertsAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.ownInsertsAreVisible(int) unsupported");
	}
	
	public final boolean othersUpdatesAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.othersUpdatesAreVisible(int) unsupported");
	}
	
	public final boolean othersDeletesAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.othersDeletesAreVisible(int) unsupported");
	}
	
	public final boolean othersInsertsAreVisible(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.othersInsertsAreVisible(int) unsupported");
	}
	
	public final boolean updatesAreDetected(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.updatesAreDetected(int) unsupported");
	}
	
	public final boolean deletesAreDetected(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.deletesAreDetected(int) unsupported");
	}
	
	public final boolean insertsAreDetected(int type) {
		throw new UnsupportedOperationException("DatabaseMetaData.insertsAreDetected(int) unsupported");
	}
	
	/**
	 * Throws, so a caller cannot decide between batched and single-statement updates from
	 * metadata.
	 */
	public final boolean supportsBatchUpdates() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsBatchUpdates() unsupported");
	}
	
	/**
	 * The types filter is not read; any array, null included, leads to the exception.
	 */
	public final ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) {
		throw new UnsupportedOperationException("DatabaseMetaData.getUDTs(String, String, String, int[]) unsupported");
	}
	
	/**
	 * Throws even though the constructor received a connection, so metadata cannot lead back to
	 * it; code that needs the connection must keep its own reference.
	 */
	public final Connection getConnection() {
		throw new UnsupportedOperationException("DatabaseMetaData.getConnection() unsupported");
	}
	
	/**
	 * Savepoint, named-parameter, multiple-open-result and generated-key support each throw
	 * separately.
	 */
	public final boolean supportsSavepoints() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsSavepoints() unsupported");
	}
	
	public final boolean supportsNamedParameters() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsNamedParameters() unsupported");
	}
	
	public final boolean supportsMultipleOpenResults() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsMultipleOpenResults() unsupported");
	}
	
	public final boolean supportsGetGeneratedKeys() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsGetGeneratedKeys() unsupported");
	}
	
	/**
	 * The super-type, super-table and attribute queries throw before reading any name or pattern.
	 */
	public final ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getSuperTypes(String, String, String) unsupported");
	}
	
	public final ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getSuperTables(String, String, String) unsupported");
	}
	
	public final ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) {
		throw new UnsupportedOperationException("DatabaseMetaData.getAttributes(String, String, String, String) unsupported");
	}
	
	/**
	 * The holdability argument is not checked, and getResultSetHoldability below throws as well,
	 * so no holdability value comes from this object.
	 */
	public final boolean supportsResultSetHoldability(int holdability) {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsResultSetHoldability(int) unsupported");
	}
	
	public final int getResultSetHoldability() {
		throw new UnsupportedOperationException("DatabaseMetaData.getResultSetHoldability() unsupported");
	}
	
	/**
	 * Database and JDBC version numbers throw, leaving getDriverMajorVersion and
	 * getDriverMinorVersion as the only numeric answers.
	 */
	public final int getDatabaseMajorVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDatabaseMajorVersion() unsupported");
	}
	
	public final int getDatabaseMinorVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getDatabaseMinorVersion() unsupported");
	}
	
	public final int getJDBCMajorVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getJDBCMajorVersion() unsupported");
	}
	
	public final int getJDBCMinorVersion() {
		throw new UnsupportedOperationException("DatabaseMetaData.getJDBCMinorVersion() unsupported");
	}
	
	/**
	 * Throws instead of returning one of the DatabaseMetaData SQLSTATE type constants.
	 */
	public final int getSQLStateType() {
		throw new UnsupportedOperationException("DatabaseMetaData.getSQLStateType() unsupported");
	}
	
	/**
	 * Throws, so callers cannot learn whether LOB updates act on a copy or on the stored value.
	 */
	public final boolean locatorsUpdateCopy() {
		throw new UnsupportedOperationException("DatabaseMetaData.locatorsUpdateCopy() unsupported");
	}
	
	public final boolean supportsStatementPooling() {
		throw new UnsupportedOperationException("DatabaseMetaData.supportsStatementPooling() unsupported");
	}
	
	/**
	 * From here to the end the methods are not final and throw an exception with no message; a
	 * subclass can override them, and a stack trace shows only the method name.
	 */
	public RowIdLifetime getRowIdLifetime() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws like the no-argument getSchemas; catalog and schemaPattern are ignored.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws rather than reporting whether stored functions can be called with escape syntax.
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws, so a caller cannot learn whether a failed auto-commit closes open result sets.
	 */
	public boolean autoCommitFailureClosesAllResultSets() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws instead of describing client info properties, so none can be listed.
	 */
	public ResultSet getClientInfoProperties() {
		throw new UnsupportedOperationException();
	}

	/**
	 * This and getFunctionColumns throw before reading any pattern.
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) {
		throw new UnsupportedOperationException();
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws rather than stating whether generated keys come back in every case.
	 */
	public boolean generatedKeyAlwaysReturned() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Pseudo-column lookup throws for any combination of catalog, schema, table and column
	 * patterns.
	 */
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws for any interface, including DatabaseMetaData itself, so this object is never
	 * returned through unwrap even when it already implements the type asked for.
	 */
	public <T> T unwrap(Class<T> iface) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws rather than returning false, so a caller that probes with isWrapperFor before calling
	 * unwrap gets the exception at the probe; iface is never examined.
	 */
	public boolean isWrapperFor(Class<?> iface) {
		throw new UnsupportedOperationException();
	}
}
