package com.welritor.extend.pos;

/**
 * Abstract base with no members, so it imposes no contract.
 */
public abstract class TemplateFactory {
}
