package edu.fenmeno.cli.util;

import java.util.Collection;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Utility class providing convenience methods for working with CLI option objects.
 *
 */
public class OptionsUtil {

    /**
     * Look up an Option in the given Options collection by its long name.
     *
     * @param options   a collection of {@link Option}s, each of which must have a long name
     * @param longName the long name to search for
     * @return the {@link Option} object with the corresponding long name, if found
     * @throws RuntimeException if the long name isn't found
     */
    public static Option getOptionByLongName(Options options, String longName)
    {
        Collection<Option> opts = options.getOptions();
        // A linear scan that returns the first match in the collection's order.
        for (Option o : opts)
        {
            // Throws NullPointerException on an option without a long name, even if a later option
            // would match.
            if (o.getLongOpt().equals(longName))
            {
                return o;
            }
        }

        throw new RuntimeException(String.format("Could not find option with long name: %s", longName));
    }
}
