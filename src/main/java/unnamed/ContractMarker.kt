/*
 * Declares a marker interface that only extends ContractBase and adds no members.
 */
package unnamed

interface ContractMarker : ContractBase
