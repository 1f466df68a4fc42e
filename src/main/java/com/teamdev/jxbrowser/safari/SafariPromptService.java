/*
 * Routes the engine's JavaScript alert, confirm and prompt dialogs and its untrusted-certificate
 * dialog to the application's PromptService, looked up from BrowserServices each time a dialog is
 * shown. The constructor only installs a DialogCreator on the browser's engine, and nothing keeps
 * the service object. For script dialogs, a missing service or an exception from it yields OK, so
 * scripts carry on; the certificate path first consults the browser's HttpSecurityHandler and,
 * when it falls back to the user, yields CANCEL on a missing service, an exception or any answer
 * other than OK.
 */
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.security.SecurityProblem;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.WebBrowserDialog;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

class SafariPromptService {

    SafariPromptService(SafariBrowser browser) {
        browser.getPeer().setDialogCreator(new SafariDialogCreator(browser));
    }

    /**
     * Non-static inner class holding the browser whose component parents each dialog and whose
     * security handler is consulted.
     */
    private class SafariDialogCreator implements DialogCreator {

        private SafariBrowser browser;

        private SafariDialogCreator(SafariBrowser browser) {
            this.browser = browser;
        }

        /**
         * Always returns OK; the service call only shows the message, and its outcome, including a
         * thrown exception, is discarded.
         */
        public WebBrowserDialog createAlert(final String message) {
            return new WebBrowserDialog() {
                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            promptService.alertRequested(new DialogParams(browser, message, "Alert",
                                    browser.getComponent()));
                        } catch (Exception ignored) {
                            return DialogAction.OK;
                        }
                    }
                    return DialogAction.OK;
                }

            };
        }

        /**
         * Only CloseStatus.CANCEL maps to CANCEL; any other status, a thrown exception or no
         * registered service counts as OK.
         */
        public WebBrowserDialog createConfirmation(final String message) {
            return new WebBrowserDialog() {
                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            CloseStatus closeStatus =
                                    promptService.confirmationRequested(new DialogParams(browser, message, "Confirmation",
                                            browser.getComponent()));
                            if (closeStatus == CloseStatus.CANCEL) {
                                return DialogAction.CANCEL;
                            } else {
                                return DialogAction.OK;
                            }
                        } catch (Exception ignored) {
                            return DialogAction.OK;
                        }
                    }
                    return DialogAction.OK;
                }

            };
        }

        /**
         * resultValue starts as the script-supplied default and is replaced only when the service
         * closes with OK, by reading the value left in dialogParams. Example: default "a", user
         * types "b" and confirms, so getValue gives "b"; on CANCEL the action is CANCEL and
         * getValue still gives "a"; any other status keeps "a" and reports OK.
         */
        public WebBrowserInputDialog createPrompt(final String message, final String value) {
            return new WebBrowserInputDialog() {
                private String resultValue = value;

                public String getValue() {
                    return resultValue;
                }

                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            PromptDialogParams dialogParams =
                                    new PromptDialogParams(browser, message, "Prompt",
                                            value, browser.getComponent());
                            CloseStatus closeStatus = promptService.promptRequested(dialogParams);
                            if (closeStatus == CloseStatus.OK) {
                                resultValue = dialogParams.getValue();
                                return DialogAction.OK;
                            } else if (closeStatus == CloseStatus.CANCEL) {
                                return DialogAction.CANCEL;
                            } else {
                                return DialogAction.OK;
                            }
                        } catch (Exception ignored) {
                            return DialogAction.OK;
                        }
                    }
                    return DialogAction.OK;
                }

            };
        }

        /**
         * The security handler decides first: CONTINUE accepts with no dialog, DEFAULT asks the
         * user, and any other action gives CANCEL. The url string is what the warning text names
         * as the site.
         */
        public WebBrowserDialog createCertificate(final String url) {
            return new WebBrowserDialog() {
                public DialogAction showDialog(Component parent) {
                    HttpSecurityAction action = fireSecurityProblem();
                    if (action == HttpSecurityAction.CONTINUE) {
                        return DialogAction.OK;
                    } else if (action == HttpSecurityAction.DEFAULT) {
                        return showCertificateErrorDialog(url);
                    }
                    return DialogAction.CANCEL;
                }
            };
        }

        /**
         * Unlike the script dialogs, this defaults to rejection: only CloseStatus.OK accepts,
         * while a missing service, a thrown exception or any other status gives CANCEL.
         */
        private DialogAction showCertificateErrorDialog(String host) {
            PromptService promptService = BrowserServices.getInstance().getPromptService();
            if (promptService != null) {
                // The host string appears twice in the HTML-marked warning text used as the dialog
                // message.
                StringBuilder sb = new StringBuilder();
                sb.append("<html><b>JxBrowser can't verify the identity of the website \"")
                        .append(host).append("\".</b>\n")
                        .append("<html><p></p>The certificate for this website was signed by an unknown certifying authority.\n")
                        .append("You might be connecting to a website that is pretending to be \n")
                        .append("\"").append(host).append("\" which could put your confidential information at risk.\n")
                        .append("\nWould you like to connect to the website anyway?\n\n");
                try {
                    CloseStatus closeStatus =
                            promptService.badCertificateRequested(
                                    new DialogParams(browser, sb.toString(), "Certificate Error",
                                            browser.getComponent()));
                    if (closeStatus == CloseStatus.OK) {
                        return DialogAction.OK;
                    } else {
                        return DialogAction.CANCEL;
                    }
                } catch (Exception ignored) {
                    return DialogAction.CANCEL;
                }

            } else {
                return DialogAction.CANCEL;
            }
        }

        /**
         * Reports a single problem, NOT_TRUSTED_CERTIFICATE, in a new set; a handler that returns
         * null is treated like no handler.
         */
        private HttpSecurityAction fireSecurityProblem() {
            HttpSecurityHandler httpSecurityHandler = browser.getHttpSecurityHandler();
            if (httpSecurityHandler != null) {
                Set<SecurityProblem> problems = new HashSet<SecurityProblem>();
                problems.add(SecurityProblem.NOT_TRUSTED_CERTIFICATE);
                HttpSecurityAction action = httpSecurityHandler.onSecurityProblem(problems);
                if (action != null) {
                    return action;
                }
            }
            // without a decision from a handler, let the user confirm the untrusted certificate
            return HttpSecurityAction.DEFAULT;
        }
    }
}
