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

    private Email page;

    public MultipartContentHandler() {
        page = new Email();
    }


    public Email getPage() {
        return page;
    }

    @Override
    public void field(Field field) throws MimeException {
        page.getHeader().addField(field);
    }

    @Override
    public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
        if (page.getMessageStack().peek().getEmailMessageTypeHierarchy()
                == EmailMessageType.EmailMessageTypeHierarchy.parent) {
            page.fillEmailContents(bd, is);
        }
    }

    /**
     * Sets flag depending upon the email type hierarchy.
     *
     * @throws org.apache.james.mime4j.MimeException
     */
    @Override
    public void startMessage() throws MimeException {
        if (page.getMessageStack().empty()) {
            page.getMessageStack().push(new tech.blueglacier.email.EmailMessageType(EmailMessageType.EmailMessageTypeHierarchy.parent));
        } else {
            page.getMessageStack().push(new tech.blueglacier.email.EmailMessageType(EmailMessageType.EmailMessageTypeHierarchy.child));
        }
    }

    @Override
    public void endMessage() {
        if (page.getMessageStack().peek().getEmailMessageTypeHierarchy()
                == EmailMessageType.EmailMessageTypeHierarchy.parent) {
            page.reArrangeEmail();
        }
        page.getMessageStack().pop();
    }

    @Override
    public void endMultipart() throws MimeException {
        page.getMultipartStack().pop();
    }

    @Override
    public void startMultipart(BodyDescriptor bd) throws MimeException {
        page.getMultipartStack().push(new MultipartType(bd));
    }
}
