package obsavo.ranker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Read-only message area. Lines printed to its PrintStream are appended; only the latest maxLines
 * lines are kept.
 */
public class MessagePanel extends JScrollPane
{
    private static final long serialVersionUID = 1L;

    private final JTextArea _textArea = new JTextArea(5, 0);
    private final int _maxLines;
    private final PrintStream _printStream;

    public MessagePanel(int maxLines)
    {
        _maxLines = maxLines;
        _textArea.setEditable(false);
        setViewportView(_textArea);
        _printStream = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream _line = new ByteArrayOutputStream();

            public void write(int b) {
                if (b == '\n') {
                    appendLine(_line.toString());
                    _line.reset();
                } else if (b != '\r') {
                    _line.write(b);
                }
            }
        }, true);
    }

    public PrintStream getPrintStream()
    {
        return _printStream;
    }

    private void appendLine(String line)
    {
        _textArea.append(line + "\n");
        try {
            // The text ends with a line break, so the area holds one empty line after the last.
            while (_textArea.getLineCount() - 1 > _maxLines)
                _textArea.replaceRange("", 0, _textArea.getLineEndOffset(0));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        _textArea.setCaretPosition(_textArea.getDocument().getLength());
    }
}
