package com.mivorio.dev86290.app229509;

/**
 * What a ResolverSorter sorts for.
 */
interface ResolverSource
{
}
