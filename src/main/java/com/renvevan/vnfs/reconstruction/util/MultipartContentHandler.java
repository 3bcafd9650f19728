/*
 * Collects mime4j parser callbacks into one Email object that getEmail returns. startMessage and
 * endMessage keep a stack that marks the outermost message as parent and nested ones as child.
 * Only parent bodies are filled in, and the email is rearranged once, when the parent closes.
 * Multipart boundaries are tracked on a separate stack, pushed and popped in step with the parser.
 */
package com.renvevan.vnfs.reconstruction.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

import tech.blueglacier.email.Email;
import tech.blueglacier.email.EmailMessageType;
import tech.blueglacier.email.MultipartType;

public class MultipartContentHandler extends AbstractContentHandler {

    private Email email;

    public MultipartContentHandler() {
        email = new Email();
    }


    public Email getEmail() {
        return email;
    }

    @Override
    public void field(Field field) throws MimeException {
        // Every header field the parser reports, including those of nested messages, goes into the
        // same header.
        email.getHeader().addField(field);
    }

    @Override
    public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
        // Peeks without an emptiness check, so it relies on startMessage having run first; bodies
        // inside nested messages are skipped.
        if (email.getMessageStack().peek().getEmailMessageTypeHierarchy()
                == EmailMessageType.EmailMessageTypeHierarchy.parent) {
            email.fillEmailContents(bd, is);
        }
    }

    /**
     * Sets flag depending upon the email type hierarchy.
     *
     * @throws org.apache.james.mime4j.MimeException
     */
    @Override
    public void startMessage() throws MimeException {
        if (email.getMessageStack().empty()) {
            email.getMessageStack().push(new tech.blueglacier.email.EmailMessageType(EmailMessageType.EmailMessageTypeHierarchy.parent));
        } else {
            email.getMessageStack().push(new tech.blueglacier.email.EmailMessageType(EmailMessageType.EmailMessageTypeHierarchy.child));
        }
    }

    @Override
    public void endMessage() {
        if (email.getMessageStack().peek().getEmailMessageTypeHierarchy()
                == EmailMessageType.EmailMessageTypeHierarchy.parent) {
            email.reArrangeEmail();
        }
        // Pops last so that the peek above sees the entry of the message now closing.
        email.getMessageStack().pop();
    }

    @Override
    public void endMultipart() throws MimeException {
        email.getMultipartStack().pop();
    }

    @Override
    public void startMultipart(BodyDescriptor bd) throws MimeException {
        email.getMultipartStack().push(new MultipartType(bd));
    }
}
