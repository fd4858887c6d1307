package com.welritor.extend.pos;

import java.util.List;

/**
 * A printer's factory: turns receipt lines into the printer's templates, in line order.
 */
public abstract class TemplateFactory {

    public abstract List<?> create();
}
