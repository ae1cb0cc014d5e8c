/*
 * Puts a confirmation step in front of another command. The wrapped command is given to the
 * constructor. When invoked, it shows an OK/Cancel dialog whose title and text come from this
 * class's lexicon. It then either runs the wrapped command or does nothing.
 */
package com.branonor.modbusutilities.ui.commands;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class CopyPageHeader extends Command {

    private static final Logger LOG = Logger.getLogger("oasModbusUtilities");
    private static final String LOG_PREFIX = CopyPageHeader.class.getSimpleName();

    private Lexicon lexicon = Lexicon.make(CopyPageHeader.class);

    private BWidget owner;
    private Command command;

    /**
     * The owner is the widget the dialog is shown over. The wrapped command is kept and not run
     * until the user confirms.
     */
    public CopyPageHeader(BWidget owner, Command command) {
        super(owner, "copyPageHeader");


        this.owner = owner;
        this.command = command;
    }

    @Override
    public CommandArtifact doInvoke() throws Exception {
        LOG.info(MessageFormat.format("{0}.doInvoke() copy or not copy? This is the question!", LOG_PREFIX));

        // The call waits until the user closes the dialog. The returned value is compared against
        // BDialog.OK below.
        int result = BDialog.confirm(owner, lexicon.getText("PhDialog.title"), lexicon.getText("PhDialog.text"), BDialog.OK_CANCEL);
        // Only a result of BDialog.OK forwards to the wrapped command. Any other result skips it and
        // returns null, so nothing is copied.
        if (BDialog.OK == result) {
            LOG.info(MessageFormat.format("{0}.doInvoke() let''s copy", LOG_PREFIX));

            // The wrapped command's own artifact, or its null, becomes this command's result.
            return command.doInvoke();
        }

        LOG.info(MessageFormat.format("{0}.doInvoke() let''s leave it", LOG_PREFIX));

        return null;
    }

}
