/*
 * Two shared ExportResult objects, success and failure, created at class load. The class declares
 * no fields of its own.
 */
package app.trello.export;

public final class ResultState extends ExportResult {

    public static final ResultState success = new ResultState();

    public static final ResultState failure = new ResultState();

}
